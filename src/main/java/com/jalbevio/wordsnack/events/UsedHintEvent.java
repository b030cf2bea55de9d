/*
 * A hint was used. The event takes no arguments; the level name and language are read from Events
 * at creation.
 */
package com.jalbevio.wordsnack.events;

import com.jalbevio.commons.localization.Language;

import org.robovm.pods.analytics.EventParameterName;

public class UsedHintEvent {

    @EventParameterName("levelName")
    private final String level = Events.getLevelNameForEvents();
    private final Language language = Events.getLanguageForEvents();
}
