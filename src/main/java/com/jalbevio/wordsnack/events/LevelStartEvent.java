/*
 * The level start event carries the level number as text and the language, which is read when the
 * event is created.
 */
package com.jalbevio.wordsnack.events;

import com.jalbevio.commons.localization.Language;

import org.robovm.pods.analytics.EventParameterName;

public class LevelStartEvent {

    @EventParameterName("levelName")
    private final String level;
    private final Language language = Events.getLanguageForEvents();

    LevelStartEvent(int level) {
        this.level = String.valueOf(level);
    }
}
