/*
 * Switches Facebook and Firebase data collection off or on for an Android app. Each method posts
 * one task to the UI thread that changes the SDK settings, prints any error from them, and then
 * runs the callback. Disabling also deletes the Firebase installation. Enabling sets the Facebook
 * flags, reinitializes the SDKs through the application and launcher hooks, and then turns
 * Firebase collection back on.
 */
package com.jalbevio.commons.privacy;

import android.app.Activity;
import android.app.Application;

import com.jalbevio.commons.AndroidCommonsApplication;
import com.jalbevio.commons.AndroidCommonsLauncher;
import com.facebook.FacebookSdk;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;

import org.robovm.pods.Platform;
import org.robovm.pods.android.AndroidConfig;

public class AndroidPrivacyHandling implements PrivacyHandling {

    @Override
    public void disableDataProcessing(Runnable callback) {
        Platform.getPlatform().runOnUIThread(() -> {
            try {
                Activity activity = AndroidConfig.getLaunchActivity();
                FacebookSdk.setAutoInitEnabled(false);
                FacebookSdk.setAutoLogAppEventsEnabled(false);
                FacebookSdk.setAdvertiserIDCollectionEnabled(false);
                FirebaseMessaging.getInstance().setAutoInitEnabled(false);
                FirebaseAnalytics.getInstance(activity).setAnalyticsCollectionEnabled(false);
                FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false);
                // delete() returns a Firebase Task that is not awaited, so the callback below may
                // run before the deletion finishes.
                FirebaseInstallations.getInstance().delete();
            }catch (Throwable t){
                t.printStackTrace();
            }
            // The callback sits outside the try, so the caller is still notified if any SDK call
            // throws.
            callback.run();
        });
    }

    @Override
    public void enableDataProcessing(Runnable callback) {
        Platform.getPlatform().runOnUIThread(() -> {
            try {
                Application application = AndroidConfig.getApplication();
                Activity activity = AndroidConfig.getLaunchActivity();

                FacebookSdk.setAutoInitEnabled(true);
                FacebookSdk.setAutoLogAppEventsEnabled(true);
                FacebookSdk.setAdvertiserIDCollectionEnabled(true);

                // These run after the Facebook flags are on, and the Firebase flags below are
                // switched on only after both calls return.
                AndroidCommonsApplication.initializeSDKs(application);
                AndroidCommonsLauncher.initializeSDKs();

                FirebaseMessaging.getInstance().setAutoInitEnabled(true);
                FirebaseAnalytics.getInstance(activity).setAnalyticsCollectionEnabled(true);
                FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

            }catch (Throwable t){
                t.printStackTrace();
            }
            callback.run();
        });
    }
}
