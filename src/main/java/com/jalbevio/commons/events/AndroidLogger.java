/*
 * Writes both normal and error messages to the Crashlytics log as breadcrumbs, swallowing any
 * failure so that logging cannot crash the app.
 */
package com.jalbevio.commons.events;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public final class AndroidLogger implements NativeLogger {

    @Override
    public void log(String message) {
        try {
            FirebaseCrashlytics.getInstance().log(message);
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void err(String message) {
        try {
            FirebaseCrashlytics.getInstance().log(message);
        } catch (Throwable ignored) {
        }
    }
}
