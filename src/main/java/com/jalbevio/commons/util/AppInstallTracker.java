/*
 * Reports a one-time app install to a backend cloud function on iOS and Android, and records a
 * flag in secure preferences so later runs skip it. A Configuration listing attribution networks
 * must be set before trackInstall, which otherwise only logs and returns. The public trackInstall
 * gathers advertising identifiers, plus an install referrer on Android, into a TrackingData, often
 * through asynchronous callbacks. The private overload checks the data and posts it. A successful
 * response sets the tracked flag and may store an attributed network, which hasTracked and
 * isUserAcquired read back.
 */
package com.jalbevio.commons.util;

import com.jalbevio.commons.AppConfig;
import com.jalbevio.commons.ads.AdSupport;
import com.jalbevio.commons.server.firebase.FirebaseCloudFunctions;
import com.jalbevio.commons.storage.SecurePreferences;
import com.jalbevio.commons.storage.StorageManager;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tracks app installs via a {@link FirebaseCloudFunctions} on the backend.
 */
public final class AppInstallTracker {

    private static final String TAG = AppInstallTracker.class.getSimpleName();
    private static final String TRACKED_KEY = "appInstallTracked";
    private static final String ATTRIBUTED_NETWORK_KEY = "appUserAttributedToNetwork";

    private static AppInstallTracker instance;

    private Configuration configuration;

    private AppInstallTracker() { }

    public static AppInstallTracker getInstance() {
        if (instance == null) {
            instance = new AppInstallTracker();
        }

        return instance;
    }

    public boolean hasTracked() {
        SecurePreferences preferences = StorageManager.getInstance().getPreferences();
        return preferences.getBoolean(TRACKED_KEY);
    }

    /**
     * True only after a successful response carried a non-null attributed network; a tracked
     * install without one still gives false.
     */
    public boolean isUserAcquired() {
        SecurePreferences preferences = StorageManager.getInstance().getPreferences();
        return preferences.getString(ATTRIBUTED_NETWORK_KEY) != null;
    }

    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
    }

    /**
     * The tracked flag is set only on a successful post, so a failed or skipped attempt is tried
     * again on the next call.
     */
    public void trackInstall() {
        Application.ApplicationType appType = Gdx.app.getType();
        if (appType != Application.ApplicationType.iOS && appType != Application.ApplicationType.Android) {
            return;
        }

        if (configuration == null) {
            Debug.log(TAG, "No install tracking without configuration!");
            return;
        }

        if (hasTracked()) {
            return;
        }

        final TrackingData data = new TrackingData(configuration.networks);
        final String adId = AdSupport.getAdvertisingId();

        if (appType == Application.ApplicationType.Android) {
            final String androidId = AdSupport.getAndroidId();
            // If either cached id exists, both are stored as they are (one may be null) and only
            // the referrer is awaited; otherwise both ids are fetched asynchronously before the
            // referrer.
            if (adId != null || androidId != null) {
                data.setAdId(adId);
                data.setAndroidId(androidId);

                AdSupport.getAndroidReferrer(referrer -> {
                    data.setAndroidReferrer(referrer);
                    trackInstall(data);
                });
            } else {
                AdSupport.fetchAdvertisingId(adData -> {
                    data.setAdId(adData.advertisingId);
                    data.setAndroidId(adData.androidId);

                    AdSupport.getAndroidReferrer(referrer -> {
                        data.setAndroidReferrer(referrer);
                        trackInstall(data);
                    });
                });
            }
        } else {
            // On iOS with no cached id and limited ad tracking, nothing is sent and no flag is
            // written.
            if (adId != null) {
                data.setAdId(adId);
                trackInstall(data);
            } else if (!AdSupport.isAdTrackingLimited()) {
                AdSupport.fetchAdvertisingId(adData -> {
                    data.setAdId(adData.advertisingId);
                    data.setAndroidId(adData.androidId);
                    trackInstall(data);
                });
            }
        }
    }

    private void trackInstall(TrackingData data) {
        // Drops payloads that lack the identifiers the platform needs, logging an error and
        // leaving the flag unset so a later call retries.
        if (!data.verify()) {
            Debug.err(TAG, "Failed to track install: Missing required tracking data!");
            return;
        }

        FirebaseCloudFunctions.getInstance().postFunction("trackInstall", data, TrackingResponse.class, (response, error) -> {
            if (error != null) {
                Debug.err(TAG, "Failed to track install: " + error.getMessage());
                error.printStackTrace();
                return;
            }

            Debug.log(TAG, "Install successfully tracked!");

            SecurePreferences preferences = StorageManager.getInstance().getPreferences();
            // This is the only place the tracked flag is written; flush persists it together with
            // any attributed network.
            preferences.putBoolean(TRACKED_KEY, true);

            if (response.attributedNetwork != null) {
                preferences.putString(ATTRIBUTED_NETWORK_KEY, response.attributedNetwork);
            }

            preferences.flush();
        });
    }

    public static class Configuration {

        private final List<Map<String, String>> networks = new ArrayList<>();

        public Configuration() {
        }

        /**
         * Reads configData as alternating key and value, e.g. ("n", "k1", "v1", "k2", "v2") gives
         * {k1=v1, k2=v2, name=n}. With null or an odd count, all pairs are discarded and only name
         * is kept.
         */
        public Configuration addNetwork(String name, String... configData) {
            Map<String, String> configMap = new HashMap<>();

            if (configData != null && configData.length % 2 == 0) {
                for (int i = 0; i < configData.length; i += 2) {
                    configMap.put(configData[i], configData[i + 1]);
                }
            }

            return addNetwork(name, configMap);
        }

        /**
         * The given map is changed in place: "name" is put into it, replacing any existing name
         * entry, and the map itself is stored, so it must be mutable.
         */
        public Configuration addNetwork(String name, Map<String, String> configData) {
            configData.put("name", name);
            networks.add(configData);

            return this;
        }

    }

    private static class TrackingData {

        public final String bundleId;
        public final String platform;
        public final List<Map<String, String>> networks;
        public String iosAdId;
        public String androidAdId;
        public String androidId;
        public String androidReferrer;

        public TrackingData(List<Map<String, String>> networks) {
            this.bundleId = AppConfig.getInstance().getPackageName();
            this.platform = Gdx.app.getType().name();
            this.networks = networks;
        }

        /**
         * Stores the id in the field for the current platform; on any other platform the id is
         * dropped.
         */
        public void setAdId(String adId) {
            if (Gdx.app.getType() == Application.ApplicationType.iOS) {
                iosAdId = adId;
            } else if (Gdx.app.getType() == Application.ApplicationType.Android) {
                androidAdId = adId;
            }
        }

        public void setAndroidId(String androidId) {
            this.androidId = androidId;
        }

        public void setAndroidReferrer(String referrer) {
            this.androidReferrer = referrer;
        }

        /**
         * iOS needs its ad id, while Android accepts either the ad id or the Android id; any other
         * platform always fails.
         */
        public boolean verify() {
            if (Gdx.app.getType() == Application.ApplicationType.iOS) {
                return bundleId != null && networks != null && iosAdId != null;
            } else if (Gdx.app.getType() == Application.ApplicationType.Android) {
                return bundleId != null && networks != null && (androidAdId != null || androidId != null);
            }

            return false;
        }

    }

    private static class TrackingResponse {

        /**
         * Stays null when the backend attributed the install to no network.
         */
        public String attributedNetwork;

    }

}
