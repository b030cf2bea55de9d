/*
 * Splits level numbers into chapters and works out chapter completion rewards: chapters 1 to 5
 * have fixed last levels, and each later chapter spans 20 levels.
 */
package com.jalbevio.wordsnack.level;

import com.jalbevio.wordsnack.status.PlayerStatus;

public final class Chapters {
    private static final int FIRST_CHAPTER_REWARD =  20;
    private static final int LAST_CHAPTER = 28;
    private static final int LAST_CHAPTER_REWARD = 100;

    public static int getChapterCompleteReward(int chapter) {
        // The reward rises linearly by 80/28 per chapter from 20, truncated, then rounded down to
        // a multiple of 5; chapter 10 gives 48.57, then 48, then 45.
        return ((int) ((float) (LAST_CHAPTER_REWARD - FIRST_CHAPTER_REWARD) / LAST_CHAPTER * chapter + FIRST_CHAPTER_REWARD)) / 5 * 5;
    }

    public static int getChapterForLevel(int level) {
        // Above level 40 the chapter is ceil(5 + (level - 40) / 20): level 41 and level 60 give 6,
        // level 61 gives 7.
        if (level > 40) {
            return (int) Math.ceil(5.0f + ((level - 40) / 20.0f));
        }
        if (level <= getLastLevelOfChapter(1)) {
            return 1;
        }
        if (level <= getLastLevelOfChapter(2)) {
            return 2;
        }
        if (level <= getLastLevelOfChapter(3)) {
            return 3;
        }
        if (level <= getLastLevelOfChapter(4)) {
            return 4;
        }
        if (level <= getLastLevelOfChapter(5)) {
            return 5;
        }
        return 1;
    }

    /**
     * True only on a chapter's last level, such as 10, 40 or 60, and never once all levels are
     * completed.
     */
    public static boolean shouldRewardChapterComplete(int level) {
        if (PlayerStatus.getInstance().hasCompletedAllLevels()) {
            return false;
        }
        return level == getLastLevelOfChapter(getChapterForLevel(level));
    }

    private static int getLastLevelOfChapter(int chapter) {
        switch (chapter) {
            case 1:
                return 5;
            case 2:
                return 10;
            case 3:
                return 20;
            case 4:
                return 30;
            case 5:
                return 40;
            default:
                // Chapter 6 ends at level 60 and chapter 7 at 80, matching the formula in
                // getChapterForLevel.
                return ((chapter - 5) * 20) + 40;
        }
    }
}
