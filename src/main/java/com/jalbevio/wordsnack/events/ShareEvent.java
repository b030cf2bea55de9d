/*
 * A share through a social network, with the shared content. The level name and language are read
 * from Events when the event is created.
 */
package com.jalbevio.wordsnack.events;

import com.jalbevio.commons.localization.Language;

import org.robovm.pods.analytics.EventParameterName;
import org.robovm.pods.mobile.SocialNetwork;

public class ShareEvent {

    /**
     * The network is sent as the shareMethod parameter.
     */
    @EventParameterName("shareMethod")
    private final SocialNetwork network;
    @EventParameterName("contentName")
    private final String content;
    @EventParameterName("levelName")
    private final String level = Events.getLevelNameForEvents();
    private final Language language = Events.getLanguageForEvents();

    ShareEvent(SocialNetwork network, String content) {
        this.network = network;
        this.content = content;
    }
}
