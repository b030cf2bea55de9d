/* Replaces the missing part of RoboPods (org.robovm.pods, the cross-platform layer), which no registry serves, for this build: the Android application, the launch activity and its lifecycle listeners. */
package org.robovm.pods.android;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the Application, the launch Activity, Activities registered for particular types, and the
 * listeners that receive the launch Activity's lifecycle calls.
 * {@link #getApplication()} and {@link #getLaunchActivity()} are also called by reflection.
 */
public final class AndroidConfig {
    private static Application application;
    private static Activity launchActivity;
    private static final Map<Class<?>, Activity> activities = new HashMap<>();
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
     * Registers the Activity that objects of the given type (or of its subtypes) work on.
     */
    public static synchronized void setActivity(Class<?> type, Activity activity) {
        if (activity == null) {
            activities.remove(type);
        } else {
            activities.put(type, activity);
        }
    }

    /**
     * @param typeOrObject a Class, or an object whose class is used
     * @return the Activity registered for that type, one of its supertypes or interfaces, or else
     * the launch Activity
     */
    public static synchronized Activity getActivity(Object typeOrObject) {
        if (typeOrObject != null && !activities.isEmpty()) {
            Class<?> type = typeOrObject instanceof Class ? (Class<?>) typeOrObject : typeOrObject.getClass();
            for (Class<?> c = type; c != null; c = c.getSuperclass()) {
                Activity activity = activities.get(c);
                if (activity != null) {
                    return activity;
                }
                for (Class<?> i : c.getInterfaces()) {
                    activity = activities.get(i);
                    if (activity != null) {
                        return activity;
                    }
                }
            }
        }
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
     * Forgets the launch Activity, the per-type Activities and the listeners. The Application is
     * kept: it is set once in Application.onCreate, before any Activity starts.
     */
    public static synchronized void reset() {
        launchActivity = null;
        activities.clear();
        listeners.clear();
    }
}
