package com.jalbevio.wordsnack.status;

import com.jalbevio.commons.localization.Language;

/**
 * Analytics state of the level being played: the level, its language, the credits at its start
 * and the hints bought in it. Kept in Settings, so a level continued later keeps its count, and
 * sent with the level end event.
 */
public class LevelTracker {

    private final int level;
    private final Language language;
    /**
     * Balance at level start; LevelEndEvent subtracts it from the balance at the end.
     */
    private final int credits;
    /**
     * Public so it can be raised while the level runs; starts at 0.
     */
    public int hintsUsed;

    public LevelTracker(final int level, final Language language, final int credits) {
        this.level = level;
        this.language = language;
        this.credits = credits;
    }

    public int getCredits() {
        return credits;
    }

    public Language getLanguage() {
        return language;
    }

    public int getLevel() {
        return level;
    }
}
