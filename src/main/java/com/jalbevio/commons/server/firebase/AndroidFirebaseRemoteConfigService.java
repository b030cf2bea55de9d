/*
 * Bridges a ServerConfig subclass to Firebase Remote Config on Android. setDefaults builds an
 * instance through its no-argument constructor and serialises each instance field of the class and
 * its direct superclass to a JSON string. Those strings become the Remote Config defaults, and
 * each field's type is remembered in fieldTypes. fetch then fetches and activates remote values,
 * and updateConfigValues reads every remembered key back as a string and parses it into the
 * matching field with Gson. Because fieldTypes is filled only by setDefaults, fetch copies nothing
 * into the config unless setDefaults ran first on the same instance.
 */
package com.jalbevio.commons.server.firebase;

import com.jalbevio.commons.ServerConfig;
import com.jalbevio.commons.privacy.PrivacyManager;
import com.jalbevio.commons.util.Debug;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.google.gson.Gson;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import org.robovm.pods.Callback1;

class AndroidFirebaseRemoteConfigService implements FirebaseRemoteConfigService {

    private static final String TAG = "AndroidFirebaseRemoteConfigService";

    /**
     * Maps each field name to its declared type; addDefaults fills it and updateConfigValues uses
     * it to parse remote JSON back into that same type.
     */
    final private Map<String, Class<?>> fieldTypes = new HashMap<>();
    final private Gson gson = new Gson();
    /**
     * Set once the Remote Config settings have been applied, so later init calls skip that step.
     */
    private boolean initialized = false;

    /**
     * Adds every non-static, non-transient field of config to valueMap as its Gson JSON, so a
     * String field holding a stores the quoted JSON string, which updateConfigValues parses back
     * to a. A name already present is overwritten.
     */
    private <T extends ServerConfig> void addDefaults(final Map<String, Object> valueMap, final Field[] fields, final T config) throws IllegalAccessException {
        for (Field field : fields) {
            // Needed so private fields can be read with field.get.
            field.setAccessible(true);
            if (Modifier.isTransient(field.getModifiers()) || Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            final Object value = field.get(config);
            final String json = gson.toJson(value, field.getType());
            valueMap.put(field.getName(), json);
            fieldTypes.put(field.getName(), field.getType());
        }
    }

    /**
     * Returns false without privacy consent so callers skip all Firebase access; otherwise applies
     * default settings the first time only and returns true.
     */
    private boolean init() {
        if (!PrivacyManager.getInstance().hasConsent()) {
            return false;
        }
        if (!initialized) {
            FirebaseRemoteConfigSettings remoteConfigSettings = new FirebaseRemoteConfigSettings.Builder().build();
            FirebaseRemoteConfig.getInstance().setConfigSettingsAsync(remoteConfigSettings);
            initialized = true;
        }
        return true;
    }

    private <T extends ServerConfig> void updateConfigValues(final T config) {
        final Class cls = config.getClass();
        final Class superCls = cls.getSuperclass();
        final FirebaseRemoteConfig instance = FirebaseRemoteConfig.getInstance();
        final boolean debug = Debug.isDebugMode();
        // Only keys recorded by setDefaults are copied, and each remote string must be valid JSON
        // for the recorded type.
        for (Map.Entry<String, Class<?>> field : fieldTypes.entrySet()) {
            final String key = field.getKey();
            final Class<?> type = field.getValue();
            final String json = instance.getValue(key).asString();
            if (debug) {
                Debug.log(TAG, String.format("%s = %s", key, json));
            }
            try {
                // The concrete class is tried first; only on NoSuchFieldException is the direct
                // superclass tried, matching the two levels setDefaults scanned.
                final Field declaredField = cls.getDeclaredField(key);
                declaredField.setAccessible(true);
                try {
                    declaredField.set(config, gson.fromJson(json, type));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            } catch (NoSuchFieldException e) {
                // try parent class
                if (superCls != null) {
                    try {
                        final Field superField = superCls.getDeclaredField(key);
                        superField.setAccessible(true);
                        superField.set(config, gson.fromJson(json, type));
                    } catch (IllegalAccessException | NoSuchFieldException | IllegalArgumentException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public <T extends ServerConfig> void fetch(T config, long cacheExpiration, Callback1<T> completion) {
        if (init()) {
            final FirebaseRemoteConfig instance = FirebaseRemoteConfig.getInstance();
            // On a successful fetch the values are activated before being copied, so
            // updateConfigValues reads the newly fetched values.
            instance.fetch(cacheExpiration).addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    instance.activate().addOnCompleteListener(task1 -> {
                        // Runs once activation completes, whether or not it succeeded, so the
                        // config gets whatever values are active then.
                        updateConfigValues(config);
                        completion.invoke(config);
                    });
                } else {
                    if (task.getException() != null) {
                        try {
                            System.err.println(task.getException().getMessage());
                            task.getException().printStackTrace();
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                    Debug.err(TAG, "Failed to fetch config: " + task.getException());
                    // A null argument signals failure to the caller; without consent neither
                    // branch runs and completion is never invoked.
                    completion.invoke(null);
                }
            });
        }
    }

    /**
     * Reads one key as its string value and parses it as JSON of the given type; returns null
     * without consent.
     */
    @Override
    public <T> T getValue(String key, Class<T> type) {
        if (init()) {
            final FirebaseRemoteConfigValue value = FirebaseRemoteConfig.getInstance().getValue(key);
            return gson.fromJson(value.asString(), type);
        }
        return null;
    }

    @Override
    public <T extends ServerConfig> void setDefaults(final Class<T> cls) {
        if (init()) {
            try {
                // The class needs a no-argument constructor, whose initial field values become the
                // defaults; any reflection failure is logged and no defaults are set.
                final Constructor<T> constructor = cls.getDeclaredConstructor();
                constructor.setAccessible(true);
                final T config = constructor.newInstance();
                final Field[] fields = cls.getDeclaredFields();
                Field[] superFields = null;
                final Class<? super T> superclass = cls.getSuperclass();
                if (superclass != null) {
                    superFields = superclass.getDeclaredFields();
                }
                final Map<String, Object> valueMap = new HashMap<String, Object>();
                addDefaults(valueMap, fields, config);

                if (superFields != null) {
                    addDefaults(valueMap, superFields, config);
                }
                // Subclass fields were added first, so a superclass field with the same name
                // replaces that entry in the map.
                FirebaseRemoteConfig.getInstance().setDefaultsAsync(valueMap);
            } catch (NoSuchMethodException | IllegalAccessException | InstantiationException | InvocationTargetException e) {
                Debug.err(TAG, "Failed to set default config values!");
                e.printStackTrace();
            }
        }
    }
}
