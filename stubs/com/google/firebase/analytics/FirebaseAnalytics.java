/*
 * Stand-in for Google Analytics for Firebase (com.google.android.gms:play-services-measurement-api),
 * which cannot be reached here; this is not Google's code. While collection is on, logged events
 * are kept in memory for the life of the process; nothing is sent.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private final List<Bundle> events = new ArrayList<>();
    private boolean collectionEnabled = true;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public synchronized void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    /** Keeps the event as a Bundle of its parameters plus its name under "name". */
    public synchronized void logEvent(String name, Bundle params) {
        if (!collectionEnabled) {
            return;
        }
        // A bad name throws here; Firebase logs it and drops the event.
        if (name == null || name.isEmpty() || name.length() > 40) {
            throw new IllegalArgumentException("Invalid event name: " + name);
        }
        Bundle event = params != null ? new Bundle(params) : new Bundle();
        event.putString("name", name);
        events.add(event);
    }
}
