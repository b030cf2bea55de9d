/*
 * Credits spent, sent as totalCredits. The level name and the language are read from Events when
 * the event is created.
 */
package com.jalbevio.wordsnack.events;

import com.jalbevio.commons.localization.Language;

import org.robovm.pods.analytics.EventParameterName;

public class SpentCreditsEvent {

    @EventParameterName("totalCredits")
    private final int credits;
    @EventParameterName("levelName")
    private final String level = Events.getLevelNameForEvents();
    private final Language language = Events.getLanguageForEvents();

    SpentCreditsEvent(int credits) {
        this.credits = credits;
    }
}
