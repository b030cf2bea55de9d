/*
 * Stand-in for Firebase Common (com.google.firebase:firebase-common), whose backend cannot be reached
 * here; this is not Google's code. It keeps the initialized apps by name for the life of the process.
 */
package com.google.firebase;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseApp {

    public static final String DEFAULT_APP_NAME = "[DEFAULT]";

    private static final Map<String, FirebaseApp> apps = new LinkedHashMap<>();

    private final String name;
    private final FirebaseOptions options;

    private FirebaseApp(String name, FirebaseOptions options) {
        this.name = name;
        this.options = options;
    }

    /** Initializes the default app (with empty options) once; later calls return it. */
    public static FirebaseApp initializeApp(Context context) {
        synchronized (apps) {
            FirebaseApp app = apps.get(DEFAULT_APP_NAME);
            if (app == null) {
                app = initializeApp(context, new FirebaseOptions.Builder().build(), DEFAULT_APP_NAME);
            }
            return app;
        }
    }

    /** Initializes the app of this name; an app of that name that exists already is returned. */
    public static FirebaseApp initializeApp(Context context, FirebaseOptions options, String name) {
        synchronized (apps) {
            // An existing name gives back that app here; Firebase throws IllegalStateException
            // instead.
            FirebaseApp app = apps.get(name);
            if (app == null) {
                app = new FirebaseApp(name, options);
                apps.put(name, app);
            }
            return app;
        }
    }

    public static FirebaseApp getInstance(String name) {
        synchronized (apps) {
            FirebaseApp app = apps.get(name);
            if (app == null) {
                throw new IllegalStateException("FirebaseApp with name " + name + " doesn't exist.");
            }
            return app;
        }
    }

    public String getName() {
        return name;
    }
}
