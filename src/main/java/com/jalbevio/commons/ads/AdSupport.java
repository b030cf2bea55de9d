/*
 * Gets the device's advertising identifier on a background thread and keeps it in one shared
 * static AdvertisingData that the getters read. The libGDX application type picks the source:
 * reflection on the RoboVM ASIdentifierManager on iOS, and Google Play Services
 * AdvertisingIdClient on Android with a Settings.Secure fallback. Desktop gets a fixed string.
 * Each fetch resets the shared data before it starts, so the getters can return null or false
 * until the worker thread finishes. Callers that need the result should pass a callback rather
 * than poll the getters. The install referrer comes through a reflective call into
 * AndroidCommonsLauncher.
 */
package com.jalbevio.commons.ads;

import com.jalbevio.commons.AndroidCommonsLauncher;
import com.jalbevio.commons.util.Debug;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.lang.reflect.Method;

import org.robovm.pods.Callback1;
import org.robovm.pods.android.AndroidConfig;

public final class AdSupport {
    /**
     * Written by the fetch thread and read by the getters from whatever thread calls them; the
     * callback receives this same object, not a copy.
     */
    private static final AdvertisingData advertisingData = new AdvertisingData();

    /**
     * Fire-and-forget form; results show up only through the getters once the background thread
     * completes.
     */
    public static void fetchAdvertisingId() {
        fetchAdvertisingId(null);
    }

    public static String getAdvertisingId() {
        return advertisingData.advertisingId;
    }

    /**
     * The launch activity serves as the Context for getAdvertisingIdInfo, which is invoked with a
     * null receiver because it is static. The limit flag is read first, and the id is fetched only
     * when tracking is not limited, so a limited device leaves advertisingId null. Any exception
     * from the lookup propagates to fetchAdvertisingId, which then tries the Android id.
     */
    private static void getAndroidAdId(AdvertisingData advertisingData) throws Exception {
        Object activity = getLaunchActivity();
        Class<?> classAdvertisingIdClient = AdvertisingIdClient.class;
        // The parameter type must be the Context class itself for getDeclaredMethod to match the
        // method's signature.
        Class<?> classContext = Class.forName("android.content.Context");
        Method getAdvertisingIdInfo = classAdvertisingIdClient.getDeclaredMethod("getAdvertisingIdInfo", classContext);
        Object adInfo = getAdvertisingIdInfo.invoke(null, activity);
        Method isAdLimit = adInfo.getClass().getDeclaredMethod("isLimitAdTrackingEnabled");
        Boolean limitAdTrackingEnabled = (Boolean) isAdLimit.invoke(adInfo);
        // A null Boolean from the reflective call counts as not limited.
        advertisingData.limitAdTracking = limitAdTrackingEnabled != null && limitAdTrackingEnabled;
        if (!advertisingData.limitAdTracking) {
            Method getId = adInfo.getClass().getDeclaredMethod("getId");
            advertisingData.advertisingId = (String) getId.invoke(adInfo);
        }
    }

    public static String getAndroidId() {
        return advertisingData.androidId;
    }

    /**
     * Hands the callback to the launcher's getAndroidReferrer, made accessible first because it
     * may not be public. If the lookup or the invocation throws, the callback is invoked with null
     * instead, so the caller still gets a reply.
     */
    public static void getAndroidReferrer(Callback1<String> receivedReferrer) {
        try {
            Method getAndroidReferrer = AndroidCommonsLauncher.class.getDeclaredMethod("getAndroidReferrer", Callback1.class);
            getAndroidReferrer.setAccessible(true);
            getAndroidReferrer.invoke(null, receivedReferrer);
        } catch (Throwable e) {
            e.printStackTrace();
            receivedReferrer.invoke(null);
        }
    }

    public static Object getApplication() throws Exception {
        Class<?> classConfig = AndroidConfig.class;
        Method getApp = classConfig.getDeclaredMethod("getApplication");
        return getApp.invoke(null);
    }

    /**
     * The limit flag is the inverse of iOS's tracking-enabled flag. Only when tracking is enabled
     * is the NSUUID fetched and converted to its string form.
     */
    private static void getIOSAdId(AdvertisingData advertisingData) throws Exception {
        Class<?> classAdIdentifier = Class.forName("org.robovm.apple.adsupport.ASIdentifierManager");
        Class<?> classUuid = Class.forName("org.robovm.apple.foundation.NSUUID");
        Method getSharedManager = classAdIdentifier.getDeclaredMethod("getSharedManager");
        Object adIdentifierManager = getSharedManager.invoke(null);
        Method isAdvertisingTrackingEnabled = classAdIdentifier.getDeclaredMethod("isAdvertisingTrackingEnabled");
        // The reflective result is unboxed straight to a primitive.
        boolean advertisingTrackingEnabled = (boolean) isAdvertisingTrackingEnabled.invoke(adIdentifierManager);
        advertisingData.limitAdTracking = !advertisingTrackingEnabled;
        if (advertisingTrackingEnabled) {
            Method getAdvertisingIdentifierMethod = classAdIdentifier.getDeclaredMethod("getAdvertisingIdentifier");
            Object uuid = getAdvertisingIdentifierMethod.invoke(adIdentifierManager);
            Method asString = classUuid.getDeclaredMethod("asString");
            advertisingData.advertisingId = (String) asString.invoke(uuid);
        }
    }

    public static Object getLaunchActivity() throws Exception {
        Class<?> classConfig = AndroidConfig.class;
        Method getLaunchActivity = classConfig.getDeclaredMethod("getLaunchActivity");
        return getLaunchActivity.invoke(null);
    }

    public static boolean isAdTrackingLimited() {
        return advertisingData.limitAdTracking;
    }

    /**
     * The order is reset, then the platform branch, then the callback. On Android the
     * Settings.Secure fallback runs only when getAndroidAdId throws. A lookup that succeeds with
     * tracking limited leaves both ids null and logs a failure. Any other application type gets
     * only the reset.
     */
    public static void fetchAdvertisingId(Callback1<AdvertisingData> callback) {
        new Thread(() -> {
            // Clears the previous run so an id from an earlier fetch cannot outlive a failed one.
            advertisingData.reset();
            if (Gdx.app.getType() == Application.ApplicationType.iOS) {
                try {
                    getIOSAdId(advertisingData);
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                if (advertisingData.advertisingId != null) {
                    Debug.log("Fetched advertising id!");
                } else {
                    Debug.err("Failed to fetch advertising id!");
                }
            } else if (Gdx.app.getType() == Application.ApplicationType.Android) {
                try {
                    getAndroidAdId(advertisingData);
                } catch (Throwable e) {
                    e.printStackTrace();
                    try {
                        getAndroidId(advertisingData);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }

                if (advertisingData.advertisingId != null) {
                    Debug.log("Fetched advertising id!");
                } else if (advertisingData.androidId != null) {
                    Debug.log("Fetched android id!");
                } else {
                    Debug.err("Failed to fetch advertising id!");
                }
            } else if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
                advertisingData.advertisingId = "DESKTOP_CLIENT";
            }

            // Runs on the worker thread, not the render thread.
            if (callback != null) {
                callback.invoke(advertisingData);
            }
        }).start();
    }

    /**
     * Reads the secure setting keyed "android_id" through the launch activity's ContentResolver;
     * Settings.Secure.getString is static, hence the null receiver.
     */
    private static void getAndroidId(AdvertisingData advertisingData) throws Exception {
        Object activity = getLaunchActivity();
        Class<?> classContext = Class.forName("android.content.Context");
        Class<?> classResolver = Class.forName("android.content.ContentResolver");
        Class<?> classSettings = Class.forName("android.provider.Settings$Secure");
        Method getContentResolver = classContext.getDeclaredMethod("getContentResolver");
        Object resolver = getContentResolver.invoke(activity);
        Method getString = classSettings.getDeclaredMethod("getString", classResolver, String.class);
        advertisingData.androidId = (String) getString.invoke(null, resolver, "android_id");
    }

    /**
     * Mutable result holder whose public fields receivers read directly; every field starts at
     * null or false.
     */
    public static class AdvertisingData {
        public String advertisingId;
        public String androidId;
        public boolean limitAdTracking;

        /**
         * Called at the start of each fetch so earlier values are not mixed with new ones.
         */
        protected void reset() {
            advertisingId = null;
            limitAdTracking = false;
            androidId = null;
        }
    }
}
