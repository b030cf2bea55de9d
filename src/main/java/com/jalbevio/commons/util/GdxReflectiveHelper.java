/*
 * Builds libGDX Files and Preferences without a running Gdx application by probing which backend
 * classes are present. findFilesClass tries the iOS class, then the desktop class, and falls back
 * to Android, recording the platform in appType, which getAppType and getPreferences reuse.
 * getFiles creates one Files instance and caches it; on Android it gets the context and assets
 * through reflection. getPreferences tries a platform-specific build and otherwise uses Gdx.app
 * when it exists.
 */
package com.jalbevio.commons.util;

import com.jalbevio.commons.ads.AdSupport;
import com.badlogic.gdx.backends.android.AndroidPreferences;
import com.badlogic.gdx.backends.android.FasterAndroidFiles;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import org.robovm.pods.android.AndroidConfig;

/**
 * This class is responsible for manually create LibGDX instances via reflective calls.
 */
public final class GdxReflectiveHelper {

    private static Class<?> filesClass;
    private static Files files;
    private static Application.ApplicationType appType;

    /**
     * Android is the default whenever neither other class loads, so any unknown platform is
     * treated as Android.
     */
    private static void findFilesClass() {
        try {
            filesClass = Class.forName("com.badlogic.gdx.backends.iosrobovm.IOSFiles");
            appType = Application.ApplicationType.iOS;
        } catch (ClassNotFoundException e1) {
            try {
                filesClass = Class.forName("com.badlogic.gdx.backends.lwjgl.LwjglFiles");
                appType = Application.ApplicationType.Desktop;
            } catch (ClassNotFoundException e2) {
                filesClass = FasterAndroidFiles.class;
                appType = Application.ApplicationType.Android;
            }
        }
    }

    /**
     * The probe runs only while appType is unset; later calls return the cached value.
     */
    public static Application.ApplicationType getAppType() {
        if (appType == null) {
            findFilesClass();
        }

        return appType;
    }

    public static Files getFiles() {
        if (files != null) {
            return files;
        }

        findFilesClass();

        if (appType == Application.ApplicationType.Android) {
            try {
                Class<?> assetManagerClass = Class.forName("android.content.res.AssetManager");
                Class<?> contextClass = Class.forName("android.content.Context");
                Class<?> contextWrapperClass = Class.forName("android.content.ContextWrapper");
                // Uses the application from AndroidConfig, or else the launch activity's
                // application context. If both are missing, context stays null and the getAssets
                // call throws NullPointerException, which this catch does not handle.
                Object context = AndroidConfig.class.getDeclaredMethod("getApplication").invoke(null);

                if (context == null) {
                    Object launchActivity = AndroidConfig.class.getDeclaredMethod("getLaunchActivity").invoke(null);

                    if (launchActivity != null) {
                        context = contextClass.getMethod("getApplicationContext").invoke(launchActivity);
                    }
                }

                Object assets = contextClass.getMethod("getAssets").invoke(context);

                // Needs a constructor on the Android files class that takes (AssetManager,
                // ContextWrapper, boolean); reflection failures are rethrown as RuntimeException.
                files = (Files) filesClass.getDeclaredConstructor(
                        assetManagerClass,
                        contextWrapperClass,
                        boolean.class
                ).newInstance(assets, context, true);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Could not create AndroidFiles instance!", e);
            }
        } else {
            try {
                // The iOS and desktop backends are built through their no-argument constructor.
                files = (Files) filesClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Could not create Files instance!", e);
            }
        }

        return files;
    }

    public static Preferences getPreferences(String name) {
        Application.ApplicationType appType = getAppType();
        if (appType == Application.ApplicationType.iOS) {
            try {
                // iOS preferences come from a static getPreferences(String) on that class, looked
                // up by name; on failure the Gdx.app fallback runs.
                return (Preferences) Class.forName("com.jalbevio.commons.files.MyIOSPreferences").getDeclaredMethod("getPreferences", String.class).invoke(null, name);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        } else if (appType == Application.ApplicationType.Android) {
            try {
                Class<?> sharedPreferencesClass = Class.forName("android.content.SharedPreferences");
                Class<?> applicationClass = Class.forName("android.app.Application");

                // Mode 0 is Context.MODE_PRIVATE; the shared preferences are opened on the
                // application returned by AdSupport.getApplication.
                return AndroidPreferences.class.getDeclaredConstructor(sharedPreferencesClass).newInstance(applicationClass.getMethod("getSharedPreferences", String.class, int.class).invoke(AdSupport.getApplication(), name, 0));
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        // Reached on desktop and after a failed platform attempt; gives null when no Gdx
        // application exists.
        return Gdx.app != null ? Gdx.app.getPreferences(name) : null;
    }

}
