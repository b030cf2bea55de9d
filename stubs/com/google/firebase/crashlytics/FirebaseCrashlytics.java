/*
 * Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics), which cannot be
 * reached here; this is not Google's code. While collection is on, log lines are kept in memory
 * (the last 64 KB of them), as the breadcrumbs that a crash report would carry; nothing is sent.
 */
package com.google.firebase.crashlytics;

import java.util.ArrayDeque;
import java.util.Deque;

public class FirebaseCrashlytics {

    private static final int MAX_LOG_CHARS = 64 * 1024;
    private static FirebaseCrashlytics instance;

    private final Deque<String> lines = new ArrayDeque<>();
    private int chars;
    private boolean collectionEnabled = true;

    private FirebaseCrashlytics() {
    }

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    public synchronized void log(String message) {
        if (!collectionEnabled || message == null) {
            return;
        }
        lines.addLast(message);
        chars += message.length();
        while (chars > MAX_LOG_CHARS && !lines.isEmpty()) {
            chars -= lines.removeFirst().length();
        }
    }

    /** Turning collection off drops the lines kept so far. */
    public synchronized void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
        if (!enabled) {
            lines.clear();
            chars = 0;
        }
    }
}
