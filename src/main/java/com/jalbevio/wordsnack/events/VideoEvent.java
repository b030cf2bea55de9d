package com.jalbevio.wordsnack.events;

import com.jalbevio.commons.localization.Language;

import org.robovm.pods.analytics.EventParameterName;

/**
 * A rewarded video watched to the end, with the revenue the network reported.
 */
public class VideoEvent {

    private final double revenue;
    @EventParameterName("levelName")
    private final String level = Events.getLevelNameForEvents();
    private final Language language = Events.getLanguageForEvents();

    /**
     * Revenue is stored as the network reported it; level and language are read at creation.
     */
    VideoEvent(double revenue) {
        this.revenue = revenue;
    }
}
