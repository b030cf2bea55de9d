/* Replaces the missing part of RoboPods (org.robovm.pods, the cross-platform layer), which no registry serves, for this build: a tracker backed by the platform's implementation. */
package org.robovm.pods.analytics;

import java.util.Map;

import org.robovm.pods.Log;
import org.robovm.pods.Platform;

/**
 * Hands each event to the platform's tracker for this class: for {@code a.b.FooTracker} on
 * Android that is {@code a.b.AndroidFooTracker}, an {@link EventTracking} with a no-argument
 * constructor. Where the platform has none, events are dropped.
 */
public class PlatformEventTracker extends EventTracker {
    private final EventTracking platformTracker;

    public PlatformEventTracker() {
        platformTracker = createPlatformTracker();
    }

    private EventTracking createPlatformTracker() {
        Platform platform = Platform.getPlatform();
        String name = getClass().getName();
        String className = name.substring(0, name.lastIndexOf('.') + 1) + platform.getPrefix() + getClass().getSimpleName();
        try {
            return platform.newInstance(className, EventTracking.class);
        } catch (RuntimeException e) {
            // Analytics must never stop the game: a tracker whose SDK fails to start is left out.
            Log.err("Could not create %s: %s", className, e);
            return null;
        }
    }

    @Override
    public void trackEvent(String eventName, Map<String, ?> parameters, Map<String, ?> transientParameters) {
        if (platformTracker != null) {
            platformTracker.trackEvent(eventName, parameters, transientParameters);
        }
    }
}
