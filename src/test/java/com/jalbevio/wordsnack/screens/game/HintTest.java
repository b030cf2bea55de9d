package com.jalbevio.wordsnack.screens.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.jalbevio.commons.privacy.ConsentStatus;
import com.jalbevio.commons.privacy.PrivacyManager;
import com.jalbevio.commons.storage.StorageManager;
import com.jalbevio.wordsnack.GameHost;
import com.jalbevio.wordsnack.RemoteConfig;
import com.jalbevio.wordsnack.account.AccountData;
import com.jalbevio.wordsnack.billing.Earnable;
import com.jalbevio.wordsnack.screens.StartScreen;
import com.jalbevio.wordsnack.status.LevelProgress;
import com.jalbevio.wordsnack.status.PlayerStatus;
import com.jalbevio.wordsnack.status.Settings;
import com.jalbevio.wordsnack.status.WordStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J7: with enough credits the hint button reveals a letter and takes its price. */
@RunWith(RobolectricTestRunner.class)
public class HintTest {

    @Test
    public void aHintRevealsTheFirstLetterOfTheFirstWordForItsPrice() {
        GameHost host = startAt(2);
        int credits = PlayerStatus.getInstance().getAvailableCredits();
        int price = RemoteConfig.getInstance().getHintCost();
        assertTrue(credits >= price);

        host.tap(hintButton()).seconds(1);
        LevelProgress progress = PlayerStatus.getInstance().getLevelProgress();
        assertEquals(1, progress.getWordStatus(0).hints);
        assertEquals(1, shownLetters(progress.getWordStatus(0).word));
        assertEquals(0, shownLetters(progress.getWordStatus(1).word));
        assertEquals(credits - price, PlayerStatus.getInstance().getAvailableCredits());
        assertEquals(1, AccountData.getInstance().getUsedHints());

        relaunch(host, () -> stored(PlayerStatus.class).getLevelProgress().getWordStatus(0).hints == 1);
        progress = PlayerStatus.getInstance().getLevelProgress();
        assertEquals(1, progress.getWordStatus(0).hints);
        assertEquals(1, shownLetters(progress.getWordStatus(0).word));
        assertFalse(progress.getWordStatus(0).completed);
        assertEquals(credits - price, PlayerStatus.getInstance().getAvailableCredits());
    }

    @Test
    public void hintsGoToTheWordWithFewestAndRevealingAllLettersFindsTheWord() {
        GameHost host = startAt(2);
        List<WordStatus> words = PlayerStatus.getInstance().getLevelProgress().getWordStatuses();
        assertEquals("level 2 starts with a two-letter word", 2, words.get(0).word.length());
        int price = RemoteConfig.getInstance().getHintCost();
        PlayerStatus.getInstance().addCredits(words.size() * price + price);
        int credits = PlayerStatus.getInstance().getAvailableCredits();

        for (int i = 0; i < words.size(); i++) host.tap(hintButton()).seconds(1);
        for (WordStatus word : words) {
            assertEquals(word.word, 1, word.hints);
            assertFalse(word.completed);
        }
        host.tap(hintButton()).seconds(1);
        assertEquals(2, words.get(0).hints);
        assertTrue(words.get(0).completed);
        assertEquals(2, shownLetters(words.get(0).word));
        assertFalse(words.get(1).completed);
        assertEquals(credits - (words.size() + 1) * price, PlayerStatus.getInstance().getAvailableCredits());
    }

    @Test
    public void aStarLetterRevealedByAHintEarnsNothing() {
        GameHost host = startAt(2);
        LevelProgress progress = PlayerStatus.getInstance().getLevelProgress();
        List<WordStatus> words = new ArrayList<>(progress.getWordStatuses());
        WordStatus last = words.get(words.size() - 1);
        int stars = progress.getStars();
        for (WordStatus word : words) if (word != last) swipe(host, word.word);
        host.seconds(1);
        int credits = PlayerStatus.getInstance().getAvailableCredits();

        host.tap(hintButton()).seconds(1);
        assertEquals("the only word left gets the hint", 1, last.hints);
        swipe(host, last.word);
        host.seconds(1.5f);
        assertTrue(last.completed);
        int price = RemoteConfig.getInstance().getHintCost();
        assertEquals(credits - price + Earnable.StarLetter.getReward() * (stars - 1), PlayerStatus.getInstance().getAvailableCredits());
    }

    private static HintButton hintButton() {
        return GameHost.visible(HintButton.class, button -> true).get(0);
    }

    private static int shownLetters(String text) {
        for (Actor actor : ((GameScreen) GameHost.screen()).getGameBoard().getChildren())
            if (actor instanceof Word && ((Word) actor).getStatus().word.equalsIgnoreCase(text)) {
                int shown = 0;
                for (Letter letter : ((Word) actor).getLetters()) if (letter.isVisible()) shown++;
                return shown;
            }
        throw new AssertionError("no word " + text + " on the board");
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
