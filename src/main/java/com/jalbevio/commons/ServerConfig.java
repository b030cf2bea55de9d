/*
 * Loads remote configuration as a lazily built singleton: getInstance takes the class named by
 * AppConfig, gives it to a Firebase remote config service as defaults, then uses a stored copy or
 * a new reflectively built one. The service is a static field shared by getValue and refresh, so
 * getInstance has to run before either of them. Once refresh is called, it starts a fetch and
 * schedules itself again from the fetch callback, so the fetching keeps repeating.
 */
package com.jalbevio.commons;

import com.jalbevio.commons.server.firebase.FirebaseRemoteConfigService;
import com.jalbevio.commons.storage.Storage;
import com.jalbevio.commons.storage.StorageManager;
import com.jalbevio.commons.util.Debug;
import com.jalbevio.commons.util.TimerUtils;

import java.lang.reflect.Constructor;

import org.robovm.pods.Platform;

public abstract class ServerConfig extends Storage<ServerConfig> {

    private static final String TAG = ServerConfig.class.getSimpleName();

    private static ServerConfig instance;

    /**
     * Set only inside getInstance, so calls to getValue or refresh need getInstance to have run
     * first.
     */
    private static FirebaseRemoteConfigService service;

    /**
     * Transient, so it is left out of stored data; while true, further refresh calls return at
     * once, which keeps one fetch in flight.
     */
    private transient boolean fetching;

    /**
     * AccountManager multiplies these intervals by 1000 to get milliseconds, so they are seconds:
     * 600 here, 3600 for reloads, 120 for stores.
     */
    protected float configRefreshInterval = 60 * 10;
    protected float dataReloadInterval = 60 * 60;
    protected float dataStoreInterval = 60 * 2;

    protected ServerConfig() {}

    public static <T extends ServerConfig> T getInstance() {
        if (instance == null) {
            Class<? extends ServerConfig> cls = AppConfig.getInstance().getServerConfigClass();
            service = Platform.getPlatform().getInstance(FirebaseRemoteConfigService.class);
            service.setDefaults(cls);
            // A stored copy wins over a new instance; a new one is built only when storage returns
            // null.
            instance = StorageManager.getInstance().get(cls);
            if (instance == null) {
                instance = newConfig();
            }
        }
        return (T) instance;
    }

    /**
     * Uses the declared no-argument constructor made accessible, so a protected constructor works;
     * a reflection error is printed and then surfaces as IllegalStateException.
     */
    protected  static <T extends ServerConfig> T newConfig() {
        T config = null;
        try {
            Constructor <? extends ServerConfig> constructor = AppConfig.getInstance().getServerConfigClass()
                    .getDeclaredConstructor();
            constructor.setAccessible(true);
            config = (T) constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
        }

        if (config == null) {
            throw new IllegalStateException("AppConfig serverConfigClass cannot be null!");
        }

        return config;
    }

    public float getDataReloadInterval() {
        return dataReloadInterval;
    }

    public float getDataStoreInterval() {
        return dataStoreInterval;
    }

    public<T> T getValue(String key, Class<T> cls) {
        return service.getValue(key, cls);
    }

    public void refresh() {
        if (fetching) return;
        fetching = true;
        service.fetch(this, (long) configRefreshInterval, config -> {
            float nextFetch = configRefreshInterval;
            // A null config means the fetch failed; onRefresh still gets called with null.
            if (config == null) {
                Debug.err(TAG, "Failed to fetch remote config. Retry...");
                // After a failure the next try comes in 60 instead of configRefreshInterval, e.g.
                // 60 rather than 600.
                nextFetch = 60;
            } else {
                Debug.log(TAG, "Updated config values!");
            }

            onRefresh(config);

            // Cleared before scheduling, otherwise the scheduled refresh would return at its
            // fetching check and the loop would stop.
            fetching = false;

            TimerUtils.schedule(this::refresh, nextFetch);
        });
    }

    protected <T extends ServerConfig> void onRefresh(T config) {

    }

}
