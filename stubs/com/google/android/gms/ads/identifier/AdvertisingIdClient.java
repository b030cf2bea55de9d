/*
 * Stand-in for the Google Play services advertising id (com.google.android.gms:play-services-ads-identifier),
 * which is not on this device; this is not Google's code. The id is a random UUID made once per
 * process; ad tracking is not limited.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.util.UUID;

public class AdvertisingIdClient {

    private static Info info;

    private AdvertisingIdClient() {
    }

    public static synchronized Info getAdvertisingIdInfo(Context context) {
        if (info == null) {
            // Random per process and never limited; Play services keeps one id per device.
            info = new Info(UUID.randomUUID().toString(), false);
        }
        return info;
    }

    public static final class Info {
        private final String advertisingId;
        private final boolean limitAdTrackingEnabled;

        public Info(String advertisingId, boolean limitAdTrackingEnabled) {
            this.advertisingId = advertisingId;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return advertisingId;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }
}
