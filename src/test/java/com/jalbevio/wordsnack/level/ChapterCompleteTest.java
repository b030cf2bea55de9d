/*
 * Plays level 20 to its end and checks the chapter-complete animation, the credits it pays and
 * where chapters end. The two play tests share one path: start past the prompts at level 20, note
 * the credits and the star reward, swipe every word, wait for the animation, then tap continue.
 * The star reward is already paid once the animation shows, and the chapter reward is paid on
 * continue. The last test only starts the app, then asks Chapters directly.
 */
package com.jalbevio.wordsnack.level;

import static com.jalbevio.wordsnack.Player.boardWords;
import static com.jalbevio.wordsnack.Player.startPastPromptsAt;
import static com.jalbevio.wordsnack.Player.swipeAll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalbevio.wordsnack.GameHost;
import com.jalbevio.commons.scene.TextButton;
import com.jalbevio.wordsnack.billing.Earnable;
import com.jalbevio.wordsnack.localization.L;
import com.jalbevio.wordsnack.scene.ChapterCompleteAnimation;
import com.jalbevio.wordsnack.screens.StartScreen;
import com.jalbevio.wordsnack.status.PlayerStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J10: the last level of a chapter ends with the chapter animation, which pays the chapter reward. */
@RunWith(RobolectricTestRunner.class)
public class ChapterCompleteTest {

    @Test
    public void finishingLevelTwentyShowsTheChapterAndContinuePaysItsReward() {
        // Level 20 is a chapter's last level, so finishing it leads to the chapter animation
        // instead of straight to level 21.
        GameHost host = startPastPromptsAt(20);
        int credits = PlayerStatus.getInstance().getAvailableCredits();
        // Read before the level is finished, while the level progress still holds level 20's
        // stars; each star pays StarLetter's reward.
        int stars = Earnable.StarLetter.getReward() * PlayerStatus.getInstance().getLevelProgress().getStars();
        // Level 21's words are read up front so the board can be compared with them once continue
        // has moved the game on.
        List<String> next = Arrays.asList(LevelManager.getInstance().getLevelData(21).getWords());
        swipeAll(host);
        // Long enough for the finished level to reach the chapter animation, which by then has
        // paid only the star reward.
        host.seconds(3.5f);
        assertEquals(1, GameHost.visible(ChapterCompleteAnimation.class, animation -> true).size());
        assertEquals(credits + stars, PlayerStatus.getInstance().getAvailableCredits());

        TextButton resume = GameHost.button(L.loc("dialog.continue"));
        host.tap(resume).seconds(2);
        // Chapters end at 5, 10 and 20, so level 20 closes the third chapter, and its reward of 25
        // comes on top of the star reward.
        assertEquals("the third chapter pays 25", credits + stars + 25, PlayerStatus.getInstance().getAvailableCredits());
        // Waits up to 300 frames for the board to show exactly level 21's words, in order.
        host.framesUntil(() -> boardWords().equals(next), 300);
        assertTrue(GameHost.visible(ChapterCompleteAnimation.class, animation -> true).isEmpty());
    }

    @Test
    public void aQuickSecondTapOnContinuePaysTheChapterOnce() {
        GameHost host = startPastPromptsAt(20);
        int credits = PlayerStatus.getInstance().getAvailableCredits();
        int stars = Earnable.StarLetter.getReward() * PlayerStatus.getInstance().getLevelProgress().getStars();
        swipeAll(host);
        host.seconds(3.5f);

        TextButton resume = GameHost.button(L.loc("dialog.continue"));
        // The two taps are chained with no frames between them, yet the chapter's 25 must be added
        // only once.
        host.tap(resume).tap(resume).seconds(2);
        assertEquals(credits + stars + 25, PlayerStatus.getInstance().getAvailableCredits());
    }

    @Test
    public void chaptersEndAtFiveTenTwentyThirtyFortyThenEveryTwentyLevels() {
        // The app is started to its start screen before Chapters is asked anything.
        GameHost.launch().framesUntil(() -> GameHost.screen() instanceof StartScreen, 3000);
        List<Integer> ends = new ArrayList<>();
        // Collects, out of levels 1 to 120, each level that ends a chapter.
        for (int level = 1; level <= 120; level++) if (Chapters.shouldRewardChapterComplete(level)) ends.add(level);
        assertEquals(Arrays.asList(5, 10, 20, 30, 40, 60, 80, 100, 120), ends);
        assertEquals(25, Chapters.getChapterCompleteReward(Chapters.getChapterForLevel(10)));
        // The argument here is a chapter number, not a level.
        assertEquals(100, Chapters.getChapterCompleteReward(28));
    }
}
