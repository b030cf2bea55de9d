package com.jalbevio.wordsnack.events;

import com.jalbevio.commons.localization.Language;
import com.jalbevio.wordsnack.status.LevelTracker;
import com.jalbevio.wordsnack.status.PlayerStatus;

import org.robovm.pods.analytics.EventParameterName;

/**
 * Sent when a level is completed. The score is the change in credits since the level started
 * (rewards earned minus hints bought).
 */
public class LevelEndEvent {

    @EventParameterName("levelName")
    private final String level;
    private final int score;
    /**
     * Always true; the event is only sent for a completed level.
     */
    private final boolean levelCompletedSuccesfully = true;
    private final int hintsUsed;
    private final Language language;

    LevelEndEvent(LevelTracker tracker) {
        // Sent as text, like the levelName of the other events.
        level = String.valueOf(tracker.getLevel());
        // Current balance minus the balance at level start, read at creation; starting at 120 and
        // ending at 150 gives 30.
        score = PlayerStatus.getInstance().getAvailableCredits() - tracker.getCredits();
        hintsUsed = tracker.hintsUsed;
        // Taken from the tracker, so the level keeps the language it was started in.
        language = tracker.getLanguage();
    }
}
