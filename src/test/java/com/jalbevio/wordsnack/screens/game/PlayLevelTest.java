/*
 * Plays level 2 by swiping and dragging over the letter wheel, then reads word statuses, credits
 * and the Word actors on the board. The tests cover a non-word swipe, finding words out of order
 * with relaunch and restore, taking a letter back by dragging, a repeated word, and the tip after
 * repeated single taps. shown and showsText read the drawn board and labels, so every check comes
 * after frames have run. notALevelWord and permutations build a swipe that matches no level word.
 */
package com.jalbevio.wordsnack.screens.game;

import static com.jalbevio.wordsnack.Player.drag;
import static com.jalbevio.wordsnack.Player.letterBox;
import static com.jalbevio.wordsnack.Player.letters;
import static com.jalbevio.wordsnack.Player.relaunch;
import static com.jalbevio.wordsnack.Player.startAt;
import static com.jalbevio.wordsnack.Player.stored;
import static com.jalbevio.wordsnack.Player.swipe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.jalbevio.commons.scene.Label;
import com.jalbevio.wordsnack.GameHost;
import com.jalbevio.wordsnack.billing.Earnable;
import com.jalbevio.wordsnack.localization.L;
import com.jalbevio.wordsnack.status.LevelProgress;
import com.jalbevio.wordsnack.status.PlayerStatus;
import com.jalbevio.wordsnack.status.WordStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J5: a level is played by swiping its words on the letter wheel. */
@RunWith(RobolectricTestRunner.class)
public class PlayLevelTest {

    @Test
    public void swipedLevelWordsFillTheBoardPayTheirStarsAndAreSaved() {
        GameHost host = startAt(2);
        LevelProgress progress = PlayerStatus.getInstance().getLevelProgress();
        List<WordStatus> words = progress.getWordStatuses();
        WordStatus first = words.get(0), last = words.get(words.size() - 1);
        int credits = PlayerStatus.getInstance().getAvailableCredits();

        // A swipe that is no level word must complete nothing and show nothing.
        swipe(host, notALevelWord(progress));
        host.seconds(1);
        for (WordStatus word : words) assertFalse(word.word, word.completed || shown(word.word));

        swipe(host, first.word);
        // The first and last words are swiped and the middle one is skipped, so words are found
        // independently of their order.
        swipe(host, last.word);
        host.seconds(1.5f);
        assertTrue(first.completed && shown(first.word));
        assertTrue(last.completed && shown(last.word));
        assertFalse(words.get(1).completed || shown(words.get(1).word));
        // The test expects the first and last words to hold all of level 2's stars, so the full
        // star count times the reward is paid. assertTrue guards that this is more than zero.
        int earned = Earnable.StarLetter.getReward() * progress.getStars();
        assertTrue(earned > 0);
        assertEquals(credits + earned, PlayerStatus.getInstance().getAvailableCredits());

        // relaunch waits until storage holds the last word as completed. The checks after it
        // compare the restored progress and board with what was found.
        relaunch(host, () -> stored(PlayerStatus.class).getLevelProgress().findWord(last.word).completed);
        progress = PlayerStatus.getInstance().getLevelProgress();
        assertEquals(2, progress.level());
        assertTrue(progress.findWord(first.word).completed && shown(first.word));
        assertTrue(progress.findWord(last.word).completed && shown(last.word));
        assertFalse(progress.getWordStatus(1).completed || shown(progress.getWordStatus(1).word));
        assertEquals(credits + earned, PlayerStatus.getInstance().getAvailableCredits());
    }

    @Test
    public void draggingBackOverThePreviousLetterTakesTheLastOneBack() {
        GameHost host = startAt(2);
        LevelProgress progress = PlayerStatus.getInstance().getLevelProgress();
        WordStatus target = progress.getWordStatus(0);
        List<Letter> path = letters(target.word);
        Letter other = null;
        // Keeps the last wheel letter that is not on the word's path. It stays null if the word
        // uses every letter, which the assert reports.
        for (Letter letter : letterBox().getLetters()) if (!path.contains(letter)) other = letter;
        assertNotNull("the wheel has a letter the first word does not use", other);

        // first letter, a wrong one, back to the first, then the rest of the word
        List<Letter> drag = new ArrayList<>(Arrays.asList(path.get(0), other, path.get(0)));
        // The drag goes first letter, other, first letter again, then the rest. Moving back onto
        // the previous letter is expected to drop other, so the selection spells the target word.
        drag.addAll(path.subList(1, path.size()));
        drag(host, drag);
        host.seconds(1);
        // Only the target is expected to be completed; every other word must stay open.
        for (WordStatus word : progress.getWordStatuses()) assertEquals(word.word, word == target, word.completed);
    }

    @Test
    public void aWordFoundBeforeOnlyBringsANotice() {
        GameHost host = startAt(2);
        WordStatus first = PlayerStatus.getInstance().getLevelProgress().getWordStatus(0);
        swipe(host, first.word);
        host.seconds(1.5f);
        int credits = PlayerStatus.getInstance().getAvailableCredits();
        // The notice must not be showing from the first find, so it can only come from the repeat.
        assertFalse(showsText("notification.game.word"));

        swipe(host, first.word);
        // The notice is checked after ten frames. The balance is checked only after 1.5 more
        // seconds, so any late reward would show up.
        host.frames(10);
        assertTrue(GameHost.describe(), showsText("notification.game.word"));
        host.seconds(1.5f);
        assertEquals(credits, PlayerStatus.getInstance().getAvailableCredits());
    }

    @Test
    public void fiveSingleLetterTapsInARowShowTheSwipeTip() {
        GameHost host = startAt(2);
        Letter letter = letterBox().getLetters().first();
        // Four taps on one letter, then a swipe, then four more taps. Without the reset this would
        // be eight taps in a row.
        for (int i = 0; i < 4; i++) host.tap(letter).frames(5);
        String first = PlayerStatus.getInstance().getLevelProgress().getWordStatus(0).word;
        swipe(host, first);
        for (int i = 0; i < 4; i++) host.tap(letter).frames(5);
        assertFalse("a swipe between taps starts the count again", showsText("notification.game.instruction"));
        // The fifth tap in a row after the swipe brings up the tip.
        host.tap(letter).frames(5);
        assertTrue(GameHost.describe(), showsText("notification.game.instruction"));
    }

    /** Whether the board shows every letter of the word. */
    private static boolean shown(String text) {
        for (Actor actor : ((GameScreen) GameHost.screen()).getGameBoard().getChildren())
            if (actor instanceof Word && ((Word) actor).getStatus().word.equalsIgnoreCase(text)) {
                // Returns false at the first hidden letter. A word that is not on the board throws
                // instead.
                for (Letter letter : ((Word) actor).getLetters()) if (!letter.isVisible()) return false;
                return true;
            }
        throw new AssertionError("no word " + text + " on the board");
    }

    private static boolean showsText(String key) {
        // A label counts if its text equals the localized text of the key, ignoring case.
        return !GameHost.visible(Label.class, label -> label.getText().toString().equalsIgnoreCase(L.loc(key))).isEmpty();
    }

    /** Letters of the wheel in an order that is none of the level's words. */
    private static String notALevelWord(LevelProgress progress) {
        // Collects every ordering of the wheel's letters and keeps the first one longer than one
        // letter that findWord does not know.
        List<String> found = new ArrayList<>();
        permutations("", progress.getCharacters().toUpperCase(), found);
        for (String candidate : found) if (candidate.length() > 1 && progress.findWord(candidate) == null) return candidate;
        throw new AssertionError("every order of the letters is a level word");
    }

    private static void permutations(String prefix, String rest, List<String> out) {
        // The prefix is added at every depth, so the list also holds the empty string and single
        // letters, which the caller filters out. For letters AB the list is "", A, AB, B, BA.
        out.add(prefix);
        for (int i = 0; i < rest.length(); i++) permutations(prefix + rest.charAt(i), rest.substring(0, i) + rest.substring(i + 1), out);
    }
}
