package com.jalbevio.commons.server.firebase;

import com.jalbevio.commons.ServerConfig;

import org.robovm.pods.Callback1;

/**
 * The platform side of ServerConfig, looked up through Platform (AndroidFirebaseRemoteConfigService).
 */
public interface FirebaseRemoteConfigService {
    /**
     * Fetches and activates the remote values and writes them into config. The completion gets
     * the updated config, or null when the fetch failed.
     */
    <T extends ServerConfig> void fetch(T config, long cacheExpiration, Callback1<T> completion);

    <T> T getValue(String key, Class<T> type);

    /**
     * Registers the default values of the fields of the given config class.
     */
    <T extends ServerConfig> void setDefaults(Class<T> cls);
}
