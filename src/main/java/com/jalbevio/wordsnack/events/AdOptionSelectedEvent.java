package com.jalbevio.wordsnack.events;

import com.jalbevio.commons.localization.Language;
import com.jalbevio.commons.privacy.ConsentStatus;

/**
 * The ad option the player chose in the ad options dialog.
 */
public class AdOptionSelectedEvent {

    /**
     * The chosen consent status, stored as passed.
     */
    private final ConsentStatus option;
    /**
     * Read from Events once, when the event is created.
     */
    private final Language language = Events.getLanguageForEvents();

    AdOptionSelectedEvent(ConsentStatus option) {
        this.option = option;
    }
}
