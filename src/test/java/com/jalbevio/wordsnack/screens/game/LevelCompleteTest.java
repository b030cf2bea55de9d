package com.jalbevio.wordsnack.screens.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.jalbevio.commons.privacy.ConsentStatus;
import com.jalbevio.commons.privacy.PrivacyManager;
import com.jalbevio.commons.storage.StorageManager;
import com.jalbevio.wordsnack.GameHost;
import com.jalbevio.commons.localization.Localization;
import com.jalbevio.wordsnack.account.AccountData;
import com.jalbevio.wordsnack.level.LevelManager;
import com.jalbevio.wordsnack.localization.L;
import com.jalbevio.commons.scene.Label;
import com.jalbevio.wordsnack.screens.StartScreen;
import com.jalbevio.wordsnack.status.PlayerStatus;
import com.jalbevio.wordsnack.status.Settings;
import com.jalbevio.wordsnack.status.WordStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J9: the last word of a level completes it; the level animation and transition load the next one. */
@RunWith(RobolectricTestRunner.class)
public class LevelCompleteTest {

    @Test
    public void findingEveryWordLoadsTheNextLevelAndSavesIt() {
        GameHost host = startAt(2);
        List<String> next = Arrays.asList(LevelManager.getInstance().getLevelData(3).getWords());
        swipeAll(host);
        host.framesUntil(() -> boardWords().equals(next), 600);

        assertEquals(3, PlayerStatus.getInstance().getLevelProgress().level());
        assertEquals(Integer.valueOf(3), AccountData.getInstance().getProgress().get(Localization.getInstance().getLanguage()));
        for (WordStatus word : PlayerStatus.getInstance().getLevelProgress().getWordStatuses()) assertFalse(word.completed);
        String letters = LevelManager.getInstance().getLevelData(3).getCharacters();
        assertEquals(letters.length(), letterBox().getLetters().size);
        assertFalse(GameHost.visible(Label.class, label -> label.getText().toString().equalsIgnoreCase(L.locU("status.level", 3))).isEmpty());

        relaunch(host, () -> stored(PlayerStatus.class).getLevelProgress().level() == 3);
        assertEquals(next, boardWords());
    }

    /** The words the board of the game screen holds, in order. */
    private static List<String> boardWords() {
        List<String> words = new ArrayList<>();
        for (Actor actor : ((GameScreen) GameHost.screen()).getGameBoard().getChildren())
            if (actor instanceof Word) words.add(((Word) actor).getStatus().word);
        return words;
    }

    private static void swipeAll(GameHost host) {
        for (WordStatus word : new ArrayList<>(PlayerStatus.getInstance().getLevelProgress().getWordStatuses())) swipe(host, word.word);
    }

    // ---- helpers: start with consent given (LaunchTest's pattern), close and start again, swipe

    /** A player who has given consent and started the game before comes back at the given level. */
    private static GameHost startAt(int level) {
        GameHost host = GameHost.launch();
        host.framesUntil(() -> GameHost.screen() instanceof StartScreen, 3000);
        PrivacyManager.getInstance().setConsentStatus(ConsentStatus.PERSONALIZED_ADS);
        Settings.getInstance().setGameStarted();
        PlayerStatus.getInstance().getLevelProgress().setLevel(level);
        return relaunch(host, () -> stored(Settings.class).isGameStarted()
                && stored(PlayerStatus.class).getLevelProgress().level() == level);
    }

    /** Once the game has stored and flushed what the player did, the player closes the app and starts it again. */
    private static GameHost relaunch(GameHost host, BooleanSupplier saved) {
        host.framesUntil(saved, 600).finish();
        return GameHost.launch().framesUntil(() -> GameHost.screen() instanceof GameScreen, 3000).seconds(1.5f);
    }

    /** What the game has stored, read back as a relaunched game reads it. */
    private static <T> T stored(Class<T> type) {
        return StorageManager.getInstance().get(type);
    }

    private static LetterBox letterBox() {
        return ((GameScreen) GameHost.screen()).getLetterBox();
    }

    /** The wheel's letters that spell the word, each used once. */
    private static List<Letter> letters(String word) {
        List<Letter> path = new ArrayList<>();
        for (char c : word.toUpperCase().toCharArray())
            for (Letter letter : letterBox().getLetters())
                if (letter.getCharacter() == c && !path.contains(letter)) {
                    path.add(letter);
                    break;
                }
        assertEquals(word, word.length(), path.size());
        return path;
    }

    private static void swipe(GameHost host, String word) {
        drag(host, letters(word));
    }

    /** Finger down on the first letter, over the others, up on the last, a frame after each. */
    private static void drag(GameHost host, List<Letter> path) {
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < path.size(); i++) touch(host, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, down, path.get(i));
        touch(host, MotionEvent.ACTION_UP, down, path.get(path.size() - 1));
    }

    private static void touch(GameHost host, int action, long down, Actor actor) {
        Vector2 point = actor.getStage().stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, point.x, point.y, 0);
        host.graphics.getView().dispatchTouchEvent(event);
        event.recycle();
        host.frames(1);
    }
}
