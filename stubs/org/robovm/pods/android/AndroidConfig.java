/* Replaces the missing part of RoboPods (org.robovm.pods, the cross-platform layer), which no registry serves, for this build: the Android application, the launch activity and its lifecycle listeners. */
package org.robovm.pods.android;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the Application, the launch Activity and the listeners that receive the launch Activity's
 * lifecycle calls.
 * {@link #getApplication()} and {@link #getLaunchActivity()} are also called by reflection.
 */
public final class AndroidConfig {
    private static Application application;
    private static Activity launchActivity;
    private static final List<ActivityLifecycleListenerAdapter> listeners = new ArrayList<>();

    private AndroidConfig() {
    }

    public static synchronized void setApplication(Application app) {
        application = app;
    }

    public static synchronized Application getApplication() {
        return application;
    }

    public static synchronized void setLaunchActivity(Activity activity) {
        launchActivity = activity;
    }

    public static synchronized Activity getLaunchActivity() {
        return launchActivity;
    }

    /**
     * @param typeOrObject a Class, or an object whose class is used
     * @return the Activity that objects of that type work on: the launch Activity
     */
    public static synchronized Activity getActivity(Object typeOrObject) {
        return launchActivity;
    }

    public static synchronized void registerActivityLifecycleListener(ActivityLifecycleListenerAdapter listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static synchronized void unregisterActivityLifecycleListener(ActivityLifecycleListenerAdapter listener) {
        listeners.remove(listener);
    }

    private static synchronized List<ActivityLifecycleListenerAdapter> copyListeners() {
        return new ArrayList<>(listeners);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A copy is walked, so a listener may register another one while it runs.
        for (ActivityLifecycleListenerAdapter listener : copyListeners()) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void onResume() {
        for (ActivityLifecycleListenerAdapter listener : copyListeners()) {
            listener.onResume();
        }
    }

    public static void onDestroy() {
        for (ActivityLifecycleListenerAdapter listener : copyListeners()) {
            listener.onDestroy();
        }
    }

    /**
     * Forgets the launch Activity and the listeners. The Application is kept: it is set once in
     * Application.onCreate, before any Activity starts.
     */
    public static synchronized void reset() {
        launchActivity = null;
        listeners.clear();
    }
}
