package com.jalbevio.wordsnack.scene.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.jalbevio.commons.privacy.ConsentStatus;
import com.jalbevio.commons.privacy.PrivacyManager;
import com.jalbevio.commons.storage.StorageManager;
import com.jalbevio.wordsnack.GameHost;
import com.jalbevio.wordsnack.level.Chapters;
import com.jalbevio.wordsnack.level.LevelManager;
import com.jalbevio.wordsnack.localization.L;
import com.jalbevio.wordsnack.screens.StartScreen;
import com.jalbevio.wordsnack.screens.game.GameScreen;
import com.jalbevio.wordsnack.screens.game.Letter;
import com.jalbevio.wordsnack.screens.game.LetterBox;
import com.jalbevio.wordsnack.screens.game.Word;
import com.jalbevio.wordsnack.status.PlayerStatus;
import com.jalbevio.wordsnack.status.RewardStatus;
import com.jalbevio.wordsnack.status.Settings;
import com.jalbevio.wordsnack.status.WordStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J11: the last level ends the game with GameCompletionDialog; from then on levels come at random. */
@RunWith(RobolectricTestRunner.class)
public class GameCompletionTest {

    @Test
    public void theLastLevelOpensTheCompletionDialogAndThenARandomLevelIsPlayed() {
        GameHost host = startAt(12);
        int count = LevelManager.getInstance().getLevelCount();
        assertEquals("the shipped levels end at 12", 12, count);
        swipeAll(host);
        host.seconds(3);
        assertNull("the dialog waits four seconds", GameHost.dialog());
        host.framesUntil(() -> GameHost.dialog() instanceof GameCompletionDialog, 200);

        assertTrue(PlayerStatus.getInstance().hasCompletedAllLevels());
        int random = PlayerStatus.getInstance().getLevelProgress().level();
        assertTrue("level " + random, random >= 1 && random < count);
        assertEquals(Arrays.asList(LevelManager.getInstance().getLevelData(random).getWords()), boardWords());
        assertFalse(Chapters.shouldRewardChapterComplete(5));

        host.seconds(1).tap(GameHost.button(L.loc("dialog.ok"))).seconds(1);
        assertNull(GameHost.dialog());

        relaunch(host, () -> stored(PlayerStatus.class).hasCompletedAllLevels() && stored(PlayerStatus.class).getLevelProgress().level() == random);
        assertTrue(PlayerStatus.getInstance().hasCompletedAllLevels());
        assertEquals(random, PlayerStatus.getInstance().getLevelProgress().level());
        assertEquals(Arrays.asList(LevelManager.getInstance().getLevelData(random).getWords()), boardWords());
    }

    @Test
    public void aRandomLevelFinishedLeadsToAnotherWithoutTheDialog() {
        GameHost host = startAt(12);
        swipeAll(host);
        host.framesUntil(() -> GameHost.dialog() instanceof GameCompletionDialog, 600);
        host.seconds(1).tap(GameHost.button(L.loc("dialog.ok"))).seconds(1);

        swipeAll(host);
        host.framesUntil(() -> !boardWords().isEmpty() && !PlayerStatus.getInstance().getLevelProgress().getWordStatuses().isEmpty()
                && !PlayerStatus.getInstance().getLevelProgress().getWordStatus(0).completed, 600);
        host.seconds(4.5f);
        assertNull(GameHost.dialog());
        assertTrue(PlayerStatus.getInstance().hasCompletedAllLevels());
        int random = PlayerStatus.getInstance().getLevelProgress().level();
        assertTrue("level " + random, random >= 1 && random < LevelManager.getInstance().getLevelCount());
        assertEquals(Arrays.asList(LevelManager.getInstance().getLevelData(random).getWords()), boardWords());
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
        // a returning player who has answered the ad options and taken today's bonus
        Settings.getInstance().setShowedAdOptionsDialog();
        RewardStatus.getInstance().getBonus().collectBonus(0);
        PlayerStatus.getInstance().getLevelProgress().setLevel(level);
        return relaunch(host, () -> stored(Settings.class).isGameStarted() && stored(Settings.class).hasShowedAdOptionsDialog()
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
