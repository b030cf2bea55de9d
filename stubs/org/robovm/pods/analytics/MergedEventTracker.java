/* Replaces the missing part of RoboPods (org.robovm.pods, the cross-platform layer), which no registry serves, for this build: several trackers acting as one. */
package org.robovm.pods.analytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Hands every event to each of its trackers, in the order given.
 */
public class MergedEventTracker extends EventTracker {
    private final List<EventTracker> trackers;

    public MergedEventTracker(EventTracker... trackers) {
        List<EventTracker> list = new ArrayList<>();
        if (trackers != null) {
            for (EventTracker tracker : Arrays.asList(trackers)) {
                if (tracker != null) list.add(tracker);
            }
        }
        this.trackers = Collections.unmodifiableList(list);
    }

    @Override
    public void trackEvent(String eventName, Map<String, ?> parameters, Map<String, ?> transientParameters) {
        for (EventTracker tracker : trackers) {
            tracker.trackEvent(eventName, parameters, transientParameters);
        }
    }
}
