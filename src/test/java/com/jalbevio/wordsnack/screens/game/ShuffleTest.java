/*
 * Starts at level 6, reads the letter wheel as a clockwise string from the top, taps the shuffle
 * button, and compares the order before and after. wheel, angle and screenCenter turn actor
 * positions into screen coordinates and sort letters by angle, so the string reflects where
 * letters are drawn, not their order in the list. The second test swipes while the wheel is still
 * spinning, and again after it stops.
 */
package com.jalbevio.wordsnack.screens.game;

import static com.jalbevio.wordsnack.Player.letterBox;
import static com.jalbevio.wordsnack.Player.startAt;
import static com.jalbevio.wordsnack.Player.swipe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.jalbevio.wordsnack.GameHost;
import com.jalbevio.wordsnack.status.PlayerStatus;
import com.jalbevio.wordsnack.status.WordStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
        // Seeding MathUtils.random just before the tap makes the shuffle give the same order on
        // every run, so assertNotEquals does not depend on chance.
        MathUtils.random.setSeed(6);
        host.tap(shuffleButton()).seconds(1);
        String after = wheel();
        assertNotEquals(before, after);
        // Equal sorted strings show that the shuffle kept the same letters, including repeats.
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
        // No time passes after the tap, so the swipe happens while the letters spin.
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
        // Sorts the letter actors by their clockwise angle around the wheel's center.
        letters.sort((a, b) -> Float.compare(angle(middle, a), angle(middle, b)));
        StringBuilder text = new StringBuilder();
        for (Letter letter : letters) text.append(letter.getCharacter());
        return text.toString();
    }

    /** Degrees clockwise from the top; screen y grows downwards. */
    private static float angle(Vector2 middle, Letter letter) {
        Vector2 at = screenCenter(letter);
        // Uses atan2 of the rightward offset over the upward offset, so straight up is 0 and
        // straight right is 90. Upward is middle.y - at.y because screen y grows downwards.
        float degrees = MathUtils.atan2(at.x - middle.x, middle.y - at.y) * MathUtils.radiansToDegrees;
        // Adding 360 makes negative angles positive, and the whole range shifts by one degree.
        // Straight up gives 1, and a letter straight left (-90) gives 271.
        return (degrees + 360 + 1) % 360;
    }

    private static Vector2 screenCenter(Actor actor) {
        // Converts the actor's local center to stage and then to screen coordinates, so letters
        // and the wheel are compared in one space.
        return actor.getStage().stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
    }

    private static String sorted(String letters) {
        // Sorting the characters gives a form that ignores letter order.
        char[] chars = letters.toCharArray();
        Arrays.sort(chars);
        return new String(chars);
    }
}
