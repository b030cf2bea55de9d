/*
 * Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), which cannot be reached
 * here; this is not Google's code. The published template is a JSON file of parameters (key to
 * value string) named by the system property "firebase.remoteconfig.template"; with the property
 * unset nothing is published. A fetch reads the template, activate makes its values the active
 * ones, and every other key answers the default it was given (or the empty static value). Tasks
 * end at once.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseRemoteConfig {

    /** The system property that names the published template. */
    private static final String TEMPLATE_PROPERTY = "firebase.remoteconfig.template";

    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();
    private Map<String, String> fetched;
    private FirebaseRemoteConfigSettings settings;

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public synchronized Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        // Kept but never read, unlike Firebase, where they set the fetch timeout and interval.
        this.settings = settings;
        return Tasks.forResult(null);
    }

    /** Replaces the defaults; each value is kept as its string form. */
    public synchronized Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
        this.defaults.clear();
        for (Map.Entry<String, Object> entry : defaults.entrySet()) {
            if (entry.getValue() != null) {
                this.defaults.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return Tasks.forResult(null);
    }

    /** Reads the published template; it waits for activate. A template that can't be read fails the fetch. */
    public synchronized Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        // The interval is ignored, so every call reads the template again; Firebase serves a
        // cached fetch inside it.
        String template = System.getProperty(TEMPLATE_PROPERTY, "");
        Map<String, String> values = new HashMap<>();
        if (!template.isEmpty()) {
            try {
                JSONObject parameters = new JSONObject(new String(Files.readAllBytes(Paths.get(template)), StandardCharsets.UTF_8));
                for (Iterator<String> keys = parameters.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    values.put(key, parameters.getString(key));
                }
            } catch (IOException | JSONException e) {
                return Tasks.forException(e);
            }
        }
        fetched = values;
        return Tasks.forResult(null);
    }

    /** Makes the fetched values the active ones; true when that changed them. */
    public synchronized Task<Boolean> activate() {
        if (fetched == null || fetched.equals(active)) {
            fetched = null;
            return Tasks.forResult(false);
        }
        active.clear();
        active.putAll(fetched);
        fetched = null;
        return Tasks.forResult(true);
    }

    public synchronized FirebaseRemoteConfigValue getValue(String key) {
        String value = active.containsKey(key) ? active.get(key) : defaults.get(key);
        return new FirebaseRemoteConfigValue(value != null ? value : "");
    }
}
