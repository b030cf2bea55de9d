/* Replaces the missing part of RoboPods (org.robovm.pods, the cross-platform layer), which no registry serves, for this build: a receiver of analytics events. */
package org.robovm.pods.analytics;

import java.util.Map;

public interface EventTracking {
    /**
     * @param parameters          the event's parameters, or null when it has none
     * @param transientParameters values for the trackers' own use that are not sent as parameters,
     *                            or null
     */
    void trackEvent(String name, Map<String, ?> parameters, Map<String, ?> transientParameters);
}
