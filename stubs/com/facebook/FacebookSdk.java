/*
 * Stand-in for the Facebook SDK (com.facebook.android:facebook-core), whose servers cannot be
 * reached here; this is not Meta's code. A plain sign-in: see login/LoginManager.
 */
package com.facebook;

/** Keeps the SDK's switches; the stand-in sends nothing anywhere, whatever they say. */
public final class FacebookSdk {
    private static volatile boolean fullyInitialized;
    private static volatile boolean autoInitEnabled = true;
    private static volatile boolean autoLogAppEventsEnabled = true;
    private static volatile boolean advertiserIDCollectionEnabled = true;

    private FacebookSdk() {
    }

    public static void fullyInitialize() {
        autoInitEnabled = true;
        fullyInitialized = true;
    }

    public static void setAutoInitEnabled(boolean flag) {
        // Memory only; Facebook's SDK saves these switches across launches.
        autoInitEnabled = flag;
    }

    public static void setAutoLogAppEventsEnabled(boolean flag) {
        autoLogAppEventsEnabled = flag;
    }

    public static void setAdvertiserIDCollectionEnabled(boolean flag) {
        advertiserIDCollectionEnabled = flag;
    }
}
