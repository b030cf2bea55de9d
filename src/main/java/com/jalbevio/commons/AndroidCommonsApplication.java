/*
 * Does process-level setup before any activity starts: it registers the application with
 * AndroidConfig, installs libgdx file and audio back ends, and activates app event logging only
 * when PrivacyManager reports consent.
 */
package com.jalbevio.commons;

import android.app.Application;

import com.jalbevio.commons.privacy.PrivacyManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.FasterAndroidAudio;
import com.badlogic.gdx.backends.android.FasterAndroidFiles;
import com.facebook.appevents.AppEventsLogger;

import org.robovm.pods.android.AndroidConfig;

public class AndroidCommonsApplication extends Application {

    /**
     * Static and public, so this activation can be run for any Application, not only from
     * onCreate.
     */
    public static void initializeSDKs(Application application) {
        AppEventsLogger.activateApp(application);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AndroidConfig.setApplication(this);

        // set up the libgdx file-system and audio-system before the launcher is created
        Gdx.files = new FasterAndroidFiles(getAssets(), this, true);

        // A fresh default configuration is enough here, because the launcher replaces Gdx.files
        // and Gdx.audio again with its own instances.
        Gdx.audio = new FasterAndroidAudio(this, new AndroidApplicationConfiguration());

        if (PrivacyManager.getInstance().hasConsent()) {
            initializeSDKs(this);
        }
    }
}
