/*
 * Plays every word of level 2 with swipeAll, then runs frames until the board shows level 3's
 * words. That wait covers the completion animation and the level transition. The test then checks
 * the new level in PlayerStatus and in AccountData's per-language progress, fresh word statuses,
 * the letter count of the wheel and the level label. Finally it relaunches and checks level 3 is
 * restored.
 */
package com.jalbevio.wordsnack.screens.game;

import static com.jalbevio.wordsnack.Player.boardWords;
import static com.jalbevio.wordsnack.Player.letterBox;
import static com.jalbevio.wordsnack.Player.relaunch;
import static com.jalbevio.wordsnack.Player.startAt;
import static com.jalbevio.wordsnack.Player.stored;
import static com.jalbevio.wordsnack.Player.swipeAll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.jalbevio.wordsnack.GameHost;
import com.jalbevio.commons.localization.Localization;
import com.jalbevio.wordsnack.account.AccountData;
import com.jalbevio.wordsnack.level.LevelManager;
import com.jalbevio.wordsnack.localization.L;
import com.jalbevio.commons.scene.Label;
import com.jalbevio.wordsnack.status.PlayerStatus;
import com.jalbevio.wordsnack.status.WordStatus;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J9: the last word of a level completes it; the level animation and transition load the next one. */
@RunWith(RobolectricTestRunner.class)
public class LevelCompleteTest {

    @Test
    public void findingEveryWordLoadsTheNextLevelAndSavesIt() {
        GameHost host = startAt(2);
        // Level 3's words are read before playing, so the frame loop has a list to compare the
        // board against.
        List<String> next = Arrays.asList(LevelManager.getInstance().getLevelData(3).getWords());
        swipeAll(host);
        // Waits at most 600 frames. The comparison is between ordered lists, so the board must
        // list its words in the level data's order.
        host.framesUntil(() -> boardWords().equals(next), 600);

        assertEquals(3, PlayerStatus.getInstance().getLevelProgress().level());
        // Account progress is a map keyed by language; the current language's entry must now hold
        // 3.
        assertEquals(Integer.valueOf(3), AccountData.getInstance().getProgress().get(Localization.getInstance().getLanguage()));
        for (WordStatus word : PlayerStatus.getInstance().getLevelProgress().getWordStatuses()) assertFalse(word.completed);
        String letters = LevelManager.getInstance().getLevelData(3).getCharacters();
        assertEquals(letters.length(), letterBox().getLetters().size);
        // The level label is matched ignoring case against the localized "status.level" text for
        // level 3.
        assertFalse(GameHost.visible(Label.class, label -> label.getText().toString().equalsIgnoreCase(L.locU("status.level", 3))).isEmpty());

        // The relaunch waits until the stored PlayerStatus is at level 3, then the board must show
        // the same words again.
        relaunch(host, () -> stored(PlayerStatus.class).getLevelProgress().level() == 3);
        assertEquals(next, boardWords());
    }
}
