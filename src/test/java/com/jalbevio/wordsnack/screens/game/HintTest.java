/*
 * Each test starts at level 2 through GameHost, taps the hint button, and runs a second of frames
 * before reading PlayerStatus, AccountData and the Word actors on the board. The first test then
 * relaunches the host and checks that the hint and the lower balance come back from storage. The
 * second test checks which word each hint goes to, and that revealing every letter completes a
 * word. The third test combines a hint with swiping and checks the star payout. shownLetters reads
 * the drawn board, so each of its checks depends on the frames having run first.
 */
package com.jalbevio.wordsnack.screens.game;

import static com.jalbevio.wordsnack.Player.relaunch;
import static com.jalbevio.wordsnack.Player.startAt;
import static com.jalbevio.wordsnack.Player.stored;
import static com.jalbevio.wordsnack.Player.swipe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.jalbevio.wordsnack.GameHost;
import com.jalbevio.wordsnack.RemoteConfig;
import com.jalbevio.wordsnack.account.AccountData;
import com.jalbevio.wordsnack.billing.Earnable;
import com.jalbevio.wordsnack.status.LevelProgress;
import com.jalbevio.wordsnack.status.PlayerStatus;
import com.jalbevio.wordsnack.status.WordStatus;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J7: with enough credits the hint button reveals a letter and takes its price. */
@RunWith(RobolectricTestRunner.class)
public class HintTest {

    @Test
    public void aHintRevealsTheFirstLetterOfTheFirstWordForItsPrice() {
        GameHost host = startAt(2);
        // The balance and price are read before any tap, so every later expected balance is
        // computed from these two numbers.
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

        // relaunch waits until the stored copy of PlayerStatus shows one hint on word 0. The
        // checks after it therefore read state restored from storage, not the object the tap
        // changed.
        relaunch(host, () -> stored(PlayerStatus.class).getLevelProgress().getWordStatus(0).hints == 1);
        progress = PlayerStatus.getInstance().getLevelProgress();
        assertEquals(1, progress.getWordStatus(0).hints);
        assertEquals(1, shownLetters(progress.getWordStatus(0).word));
        // One revealed letter out of several must not count as finding the word.
        assertFalse(progress.getWordStatus(0).completed);
        assertEquals(credits - price, PlayerStatus.getInstance().getAvailableCredits());
    }

    @Test
    public void hintsGoToTheWordWithFewestAndRevealingAllLettersFindsTheWord() {
        GameHost host = startAt(2);
        List<WordStatus> words = PlayerStatus.getInstance().getLevelProgress().getWordStatuses();
        assertEquals("level 2 starts with a two-letter word", 2, words.get(0).word.length());
        int price = RemoteConfig.getInstance().getHintCost();
        // Tops up one price per word plus one more, so the loop and the extra tap are affordable
        // from any starting balance. For example, 4 words at price 25 add 125.
        PlayerStatus.getInstance().addCredits(words.size() * price + price);
        int credits = PlayerStatus.getInstance().getAvailableCredits();

        // One tap per word, and each word is expected to end with exactly one hint. That shows a
        // hint goes to a word with the fewest hints, not to the same word again.
        for (int i = 0; i < words.size(); i++) host.tap(hintButton()).seconds(1);
        for (WordStatus word : words) {
            assertEquals(word.word, 1, word.hints);
            assertFalse(word.completed);
        }
        // With all words tied at one hint, the next one goes to word 0. Being two letters long,
        // its second hint reveals it fully and marks it completed.
        host.tap(hintButton()).seconds(1);
        assertEquals(2, words.get(0).hints);
        assertTrue(words.get(0).completed);
        assertEquals(2, shownLetters(words.get(0).word));
        assertFalse(words.get(1).completed);
        // Every tap was paid: words.size() hints from the loop plus one.
        assertEquals(credits - (words.size() + 1) * price, PlayerStatus.getInstance().getAvailableCredits());
    }

    @Test
    public void aStarLetterRevealedByAHintEarnsNothing() {
        GameHost host = startAt(2);
        LevelProgress progress = PlayerStatus.getInstance().getLevelProgress();
        List<WordStatus> words = new ArrayList<>(progress.getWordStatuses());
        WordStatus last = words.get(words.size() - 1);
        int stars = progress.getStars();
        // Swipes every word except the last, so the last is the only word the hint can go to.
        for (WordStatus word : words) if (word != last) swipe(host, word.word);
        host.seconds(1);
        // The balance is read after the other words have paid, so only the hint and the last
        // word's change are measured.
        int credits = PlayerStatus.getInstance().getAvailableCredits();

        host.tap(hintButton()).seconds(1);
        assertEquals("the only word left gets the hint", 1, last.hints);
        swipe(host, last.word);
        host.seconds(1.5f);
        assertTrue(last.completed);
        int price = RemoteConfig.getInstance().getHintCost();
        // Expected balance: minus one price, plus the star reward for stars - 1 of the level's
        // stars. The star letter the hint revealed earns nothing. With price 10, reward 5 and 3
        // stars this gives credits - 10 + 10.
        assertEquals(credits - price + Earnable.StarLetter.getReward() * (stars - 1), PlayerStatus.getInstance().getAvailableCredits());
    }

    private static HintButton hintButton() {
        // The filter accepts any HintButton and the first visible one is taken. If none is
        // visible, get(0) throws.
        return GameHost.visible(HintButton.class, button -> true).get(0);
    }

    /**
     * Finds the Word actor whose status word matches ignoring case and counts its visible Letter
     * actors. It throws AssertionError when no word matches, so a wrong word fails instead of
     * counting 0.
     */
    private static int shownLetters(String text) {
        for (Actor actor : ((GameScreen) GameHost.screen()).getGameBoard().getChildren())
            if (actor instanceof Word && ((Word) actor).getStatus().word.equalsIgnoreCase(text)) {
                int shown = 0;
                for (Letter letter : ((Word) actor).getLetters()) if (letter.isVisible()) shown++;
                return shown;
            }
        throw new AssertionError("no word " + text + " on the board");
    }
}
