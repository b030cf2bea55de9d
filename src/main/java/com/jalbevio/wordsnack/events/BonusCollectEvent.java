package com.jalbevio.wordsnack.events;

import com.jalbevio.commons.localization.Language;

/**
 * Credits won on the daily bonus wheel.
 */
public class BonusCollectEvent {

    /**
     * The credits won, stored as passed; the language is read at creation.
     */
    private final int credits;
    private final Language language = Events.getLanguageForEvents();

    BonusCollectEvent(int credits) {
        this.credits = credits;
    }
}
