/*
 * Plays the last shipped level to its end, then checks GameCompletionDialog and the random levels
 * that follow, both in memory and after a relaunch. The Player helpers start past the opening
 * prompts at a given level, swipe every word on the board, and relaunch once the stored
 * PlayerStatus meets a condition. boardWords is compared with the level data of the chosen level
 * to prove that level is on the board. The second test finishes one random level and expects
 * another one, with no dialog.
 */
package com.jalbevio.wordsnack.scene.dialogs;

import static com.jalbevio.wordsnack.Player.boardWords;
import static com.jalbevio.wordsnack.Player.relaunch;
import static com.jalbevio.wordsnack.Player.startPastPromptsAt;
import static com.jalbevio.wordsnack.Player.stored;
import static com.jalbevio.wordsnack.Player.swipeAll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalbevio.wordsnack.GameHost;
import com.jalbevio.wordsnack.level.Chapters;
import com.jalbevio.wordsnack.level.LevelManager;
import com.jalbevio.wordsnack.localization.L;
import com.jalbevio.wordsnack.status.PlayerStatus;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J11: the last level ends the game with GameCompletionDialog; from then on levels come at random. */
@RunWith(RobolectricTestRunner.class)
public class GameCompletionTest {

    @Test
    public void theLastLevelOpensTheCompletionDialogAndThenARandomLevelIsPlayed() {
        GameHost host = startPastPromptsAt(25);
        int count = LevelManager.getInstance().getLevelCount();
        // The completion path is reached only if 25 is the last level, so this fails first, with a
        // clear message, if the level count changes.
        assertEquals("the shipped levels end at 25", 25, count);
        swipeAll(host);
        host.seconds(3);
        // The dialog must still be absent after three seconds, and it is awaited only afterwards,
        // so it has to appear late rather than at once.
        assertNull("the dialog waits four seconds", GameHost.dialog());
        host.framesUntil(() -> GameHost.dialog() instanceof GameCompletionDialog, 200);

        assertTrue(PlayerStatus.getInstance().hasCompletedAllLevels());
        int random = PlayerStatus.getInstance().getLevelProgress().level();
        // The random level must lie between 1 and count - 1, which is 1 to 24 with 25 levels, so
        // the last level is never replayed.
        assertTrue("level " + random, random >= 1 && random < count);
        assertEquals(Arrays.asList(LevelManager.getInstance().getLevelData(random).getWords()), boardWords());
        assertFalse(Chapters.shouldRewardChapterComplete(5));

        host.seconds(1).tap(GameHost.button(L.loc("dialog.ok"))).seconds(1);
        assertNull(GameHost.dialog());

        // relaunch returns once the stored PlayerStatus holds both the completion flag and the
        // same random level, so the checks below read restored state.
        relaunch(host, () -> stored(PlayerStatus.class).hasCompletedAllLevels() && stored(PlayerStatus.class).getLevelProgress().level() == random);
        assertTrue(PlayerStatus.getInstance().hasCompletedAllLevels());
        assertEquals(random, PlayerStatus.getInstance().getLevelProgress().level());
        assertEquals(Arrays.asList(LevelManager.getInstance().getLevelData(random).getWords()), boardWords());
    }

    @Test
    public void aRandomLevelFinishedLeadsToAnotherWithoutTheDialog() {
        GameHost host = startPastPromptsAt(25);
        swipeAll(host);
        host.framesUntil(() -> GameHost.dialog() instanceof GameCompletionDialog, 600);
        host.seconds(1).tap(GameHost.button(L.loc("dialog.ok"))).seconds(1);

        swipeAll(host);
        // A fresh board is recognised by three things together: words on the board, word statuses
        // present, and the first word not yet completed.
        host.framesUntil(() -> !boardWords().isEmpty() && !PlayerStatus.getInstance().getLevelProgress().getWordStatuses().isEmpty()
                && !PlayerStatus.getInstance().getLevelProgress().getWordStatus(0).completed, 600);
        // 4.5 seconds passes the delay the dialog had in the first test, so its absence here means
        // it does not come at all.
        host.seconds(4.5f);
        assertNull(GameHost.dialog());
        assertTrue(PlayerStatus.getInstance().hasCompletedAllLevels());
        int random = PlayerStatus.getInstance().getLevelProgress().level();
        assertTrue("level " + random, random >= 1 && random < LevelManager.getInstance().getLevelCount());
        assertEquals(Arrays.asList(LevelManager.getInstance().getLevelData(random).getWords()), boardWords());
    }
}
