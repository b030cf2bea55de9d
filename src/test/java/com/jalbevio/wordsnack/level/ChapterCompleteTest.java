package com.jalbevio.wordsnack.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.jalbevio.commons.privacy.ConsentStatus;
import com.jalbevio.commons.privacy.PrivacyManager;
import com.jalbevio.commons.storage.StorageManager;
import com.jalbevio.wordsnack.GameHost;
import com.jalbevio.commons.scene.TextButton;
import com.jalbevio.wordsnack.billing.Earnable;
import com.jalbevio.wordsnack.localization.L;
import com.jalbevio.wordsnack.scene.ChapterCompleteAnimation;
import com.jalbevio.wordsnack.screens.StartScreen;
import com.jalbevio.wordsnack.screens.game.GameScreen;
import com.jalbevio.wordsnack.screens.game.Letter;
import com.jalbevio.wordsnack.screens.game.LetterBox;
import com.jalbevio.wordsnack.screens.game.Word;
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

/** J10: the last level of a chapter ends with the chapter animation, which pays the chapter reward. */
@RunWith(RobolectricTestRunner.class)
public class ChapterCompleteTest {

    @Test
    public void finishingLevelFiveShowsTheChapterAndContinuePaysItsReward() {
        GameHost host = startAt(5);
        int credits = PlayerStatus.getInstance().getAvailableCredits();
        int stars = Earnable.StarLetter.getReward() * PlayerStatus.getInstance().getLevelProgress().getStars();
        List<String> next = Arrays.asList(LevelManager.getInstance().getLevelData(6).getWords());
        swipeAll(host);
        host.seconds(3.5f);
        assertEquals(1, GameHost.visible(ChapterCompleteAnimation.class, animation -> true).size());
        assertEquals(credits + stars, PlayerStatus.getInstance().getAvailableCredits());

        TextButton resume = GameHost.button(L.loc("dialog.continue"));
        host.tap(resume).seconds(2);
        assertEquals("the first chapter pays 20", credits + stars + 20, PlayerStatus.getInstance().getAvailableCredits());
        host.framesUntil(() -> boardWords().equals(next), 300);
        assertTrue(GameHost.visible(ChapterCompleteAnimation.class, animation -> true).isEmpty());
    }

    @Test
    public void chaptersEndAtFiveTenTwentyThirtyFortyThenEveryTwentyLevels() {
        GameHost.launch().framesUntil(() -> GameHost.screen() instanceof StartScreen, 3000);
        List<Integer> ends = new ArrayList<>();
        for (int level = 1; level <= 120; level++) if (Chapters.shouldRewardChapterComplete(level)) ends.add(level);
        assertEquals(Arrays.asList(5, 10, 20, 30, 40, 60, 80, 100, 120), ends);
        assertEquals(25, Chapters.getChapterCompleteReward(Chapters.getChapterForLevel(10)));
        assertEquals(100, Chapters.getChapterCompleteReward(28));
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
