package com.jalbevio.wordsnack.screens.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.jalbevio.commons.privacy.ConsentStatus;
import com.jalbevio.commons.privacy.PrivacyManager;
import com.jalbevio.commons.storage.StorageManager;
import com.jalbevio.wordsnack.GameHost;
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

/** J8: the shuffle button spins the letter wheel and puts the letters in another order. */
@RunWith(RobolectricTestRunner.class)
public class ShuffleTest {

    @Test
    public void shufflePutsTheSameLettersInAnotherOrderThatStillPlays() {
        GameHost host = startAt(6);
        String before = wheel();
        MathUtils.random.setSeed(6);
        host.tap(shuffleButton()).seconds(1);
        String after = wheel();
        assertNotEquals(before, after);
        assertEquals(sorted(before), sorted(after));

        WordStatus word = PlayerStatus.getInstance().getLevelProgress().getWordStatus(0);
        swipe(host, word.word);
        host.seconds(1);
        assertTrue(word.completed);
    }

    @Test
    public void swipesWhileTheLettersSpinSelectNothing() {
        GameHost host = startAt(6);
        WordStatus word = PlayerStatus.getInstance().getLevelProgress().getWordStatus(0);
        host.tap(shuffleButton());
        swipe(host, word.word);
        host.seconds(1);
        assertFalse(word.completed);
        swipe(host, word.word);
        host.seconds(1);
        assertTrue(word.completed);
    }

    private static ShuffleButton shuffleButton() {
        return GameHost.visible(ShuffleButton.class, button -> true).get(0);
    }

    /** The letters as the wheel shows them, clockwise from the top. */
    private static String wheel() {
        Vector2 middle = screenCenter(letterBox());
        List<Letter> letters = new ArrayList<>();
        for (Letter letter : letterBox().getLetters()) letters.add(letter);
        letters.sort((a, b) -> Float.compare(angle(middle, a), angle(middle, b)));
        StringBuilder text = new StringBuilder();
        for (Letter letter : letters) text.append(letter.getCharacter());
        return text.toString();
    }

    /** Degrees clockwise from the top; screen y grows downwards. */
    private static float angle(Vector2 middle, Letter letter) {
        Vector2 at = screenCenter(letter);
        float degrees = MathUtils.atan2(at.x - middle.x, middle.y - at.y) * MathUtils.radiansToDegrees;
        return (degrees + 360 + 1) % 360;
    }

    private static Vector2 screenCenter(Actor actor) {
        return actor.getStage().stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
    }

    private static String sorted(String letters) {
        char[] chars = letters.toCharArray();
        Arrays.sort(chars);
        return new String(chars);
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
        Vector2 point = screenCenter(actor);
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, point.x, point.y, 0);
        host.graphics.getView().dispatchTouchEvent(event);
        event.recycle();
        host.frames(1);
    }
}
