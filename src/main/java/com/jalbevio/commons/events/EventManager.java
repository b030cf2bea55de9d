/*
 * Central entry point for analytics events and deferred startup work, kept as a lazily created
 * singleton. Each logEvent call first checks privacy consent and drops the event if consent is
 * missing. On the first call that has consent, it builds the composite tracker (Firebase, Facebook
 * and attribution). If the platform supplies a NativeLogger, debug output is also routed to it.
 * Start actions run at once when a screen is active and localization is ready; otherwise they wait
 * in a queue until runStartActions is called.
 */
package com.jalbevio.commons.events;

import com.jalbevio.commons.localization.Localization;
import com.jalbevio.commons.privacy.PrivacyManager;
import com.jalbevio.commons.screens.ScreenManager;
import com.jalbevio.commons.util.Debug;
import com.badlogic.gdx.utils.Array;

import org.robovm.pods.Log;
import org.robovm.pods.Platform;
import org.robovm.pods.analytics.EventTracker;
import org.robovm.pods.analytics.FacebookEventTracker;
import org.robovm.pods.analytics.FirebaseEventTracker;

public final class EventManager {

    private static EventManager instance;
    /**
     * Null until init runs with consent; built once and then reused.
     */
    private EventTracker tracker;
    private final Array<Runnable> startActions = new Array<>();
    private NativeLogger nativeLogger;

    private EventManager() {
    }

    public static EventManager getInstance() {
        if (instance == null) {
            instance = new EventManager();
        }
        return instance;
    }

    private boolean init() {
        // Checked on every call, so withdrawing consent stops later events even after the tracker
        // exists.
        if (!PrivacyManager.getInstance().hasConsent()) {
            return false;
        }
        if (tracker == null) {
            tracker = EventTracker.with(new FirebaseEventTracker(), new FacebookEventTracker(), new AttributionEventTracker());
            // May be null when the platform registers no NativeLogger, in which case debug output
            // is left unchanged.
            nativeLogger = Platform.getPlatform().getInstance(NativeLogger.class);
            if (nativeLogger != null) {
                Debug.setCustomAlwaysLogger(new Log.Logger() {
                    @Override
                    public void err(String s) {
                        // Error text also goes to log, so both kinds reach the native logger the
                        // same way.
                        nativeLogger.log(s);
                    }

                    @Override
                    public void log(String s) {
                        nativeLogger.log(s);
                    }
                });
            }
        }
        return true;
    }

    public void logEvent(String event) {
        if (init()) {
            tracker.trackEvent(event);
        }
    }

    public void logEvent(String event, Object info) {
        if (init()) {
            tracker.trackEvent(event, info);
        }
    }

    /**
     * Runs the action right away if a screen is active and localization is set up,
     * otherwise queues it until {@link #runStartActions()} is called.
     */
    public void registerStartAction(Runnable startAction) {
        if (startAction != null) {
            if(ScreenManager.getInstance().getActiveScreen() != null && Localization.getInstance().isSetup()) {
                startAction.run();
            } else {
                this.startActions.add(startAction);
            }
        }
    }

    public void runStartActions() {
        for (Runnable action : this.startActions) {
            action.run();
        }
        // Cleared after running, so each queued action runs once.
        this.startActions.clear();
    }
}
