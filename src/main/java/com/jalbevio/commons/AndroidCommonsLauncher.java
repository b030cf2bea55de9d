/*
 * Base activity that boots the libgdx game on Android and sets up process-wide services around it.
 * onCreate reads debug and billing switches from the launch intent and resets AndroidConfig. If
 * the process already hosted a game, it clears static singletons. It then initialises Firebase
 * and, with privacy consent, the other SDKs, and starts the game class named in AppConfig.
 * Notification ids and coupons from the intent are queued for later, and the file and audio back
 * ends are swapped for FasterAndroid versions that onResume puts back into Gdx. Activity results
 * and lifecycle events are forwarded to AndroidConfig.
 */
package com.jalbevio.commons;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.jalbevio.commons.account.AbstractAccountData;
import com.jalbevio.commons.account.AccountManager;
import com.jalbevio.commons.account.AuthenticationData;
import com.jalbevio.commons.account.apple.AppleAuthenticationManager;
import com.jalbevio.commons.audio.AudioManager;
import com.jalbevio.commons.billing.Coupon;
import com.jalbevio.commons.billing.CouponManager;
import com.jalbevio.commons.events.EventManager;
import com.jalbevio.commons.facebook.FacebookManager;
import com.jalbevio.commons.facebook.FacebookSettings;
import com.jalbevio.commons.gamecenter.GameCenterManager;
import com.jalbevio.commons.graphics.AppBatch;
import com.jalbevio.commons.graphics.AppSkin;
import com.jalbevio.commons.graphics.Assets;
import com.jalbevio.commons.localization.Localization;
import com.jalbevio.commons.notifications.NotificationManager;
import com.jalbevio.commons.privacy.PrivacyManager;
import com.jalbevio.commons.scene.AppNotification;
import com.jalbevio.commons.scene.dialogs.DialogManager;
import com.jalbevio.commons.screens.Navigation;
import com.jalbevio.commons.screens.ScreenManager;
import com.jalbevio.commons.server.firebase.FirebaseCloudFunctions;
import com.jalbevio.commons.server.firebase.database.AndroidFirebaseDatabaseReference;
import com.jalbevio.commons.server.firebase.database.FirebaseDatabase;
import com.jalbevio.commons.server.firebase.database.FirebaseDatabaseServerTimestamp;
import com.jalbevio.commons.server.firebase.firestore.Firestore;
import com.jalbevio.commons.storage.StorageManager;
import com.jalbevio.commons.util.AppInstallTracker;
import com.jalbevio.commons.util.Debug;
import com.jalbevio.commons.util.ThreadUtils;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.FasterAndroidAudio;
import com.badlogic.gdx.backends.android.FasterAndroidFiles;
import com.facebook.FacebookSdk;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.FirebaseApp;

import java.lang.reflect.Field;
import java.net.URLDecoder;

import org.robovm.pods.Callback1;
import org.robovm.pods.ads.AdsManager;
import org.robovm.pods.android.AndroidConfig;

public abstract class AndroidCommonsLauncher extends AndroidApplication {

    public static final int DEFAULT_RESULT_CODE = 0;

    /**
     * Kept so onResume can reinstall this same file back end into the static Gdx.files on every
     * resume.
     */
    private FasterAndroidFiles files;

    /**
     * Reads the install referrer asynchronously and passes it, URL-decoded, to the callback. The
     * callback gets null when the service reports the feature unsupported or unavailable, or when
     * reading or decoding throws. The client is built on AndroidConfig's launch activity, so
     * setLaunchActivity must have run first.
     */
    static void getAndroidReferrer(Callback1<String> callback) {
        final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(AndroidConfig.getLaunchActivity()).build();

        referrerClient.startConnection(new InstallReferrerStateListener() {

            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                // Only these three response codes invoke the callback; for any other code the
                // connection is just ended.
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        // Connection established
                        try {
                            ReferrerDetails response = referrerClient.getInstallReferrer();
                            // Decoding turns escaped text such as utm_source%3Dx%26utm_medium%3Dy
                            // into utm_source=x&utm_medium=y; any failure here or in
                            // getInstallReferrer lands in the catch and yields null.
                            String referrer = URLDecoder.decode(response.getInstallReferrer(), "UTF-8");

                            Debug.log("Received Android referrer: " + referrer);

                            callback.invoke(referrer);
                        } catch (Throwable t) {
                            t.printStackTrace();

                            callback.invoke(null);
                        }
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        // API not available on the current Play Store app
                        callback.invoke(null);
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        // Connection couldn't be established
                        callback.invoke(null);
                        break;
                }
                // The connection is closed after every setup result, so each call reads the
                // referrer at most once.
                referrerClient.endConnection();
            }

            // Left empty: no reconnection is attempted after a disconnect.
            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });
    }

    /**
     * Finishes the SDK setup that depends on consent. The Firebase database stays locked through
     * the static UNLOCKED flag until the auth listener sees a signed-in user, and it is locked
     * again on sign-out. FirebaseApp must be initialised first, as onCreate does.
     */
    public static void initializeSDKs() {
        FacebookSdk.fullyInitialize();

        try {
            // indicate that no authentication is active and for that reason don't allow database connections
            AndroidFirebaseDatabaseReference.UNLOCKED = false;

            // Any error thrown while getting FirebaseAuth or adding the listener is printed and
            // swallowed, which leaves UNLOCKED false.
            FirebaseAuth.getInstance().addAuthStateListener(auth -> {
                System.out.println("Firebase authentication state changed");

                if (auth.getCurrentUser() != null) {
                    System.out.println("Firebase database functionality unlocked");

                    AndroidFirebaseDatabaseReference.UNLOCKED = true;
                } else {
                    // signed out: no authentication is active again
                    AndroidFirebaseDatabaseReference.UNLOCKED = false;
                }
            });
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Extracts a coupon from the launch extras in one of two shapes. A plain code under coupon
     * comes back as a String; a type plus amount pair is built into a Coupon; anything else gives
     * null. onCreate dispatches on the runtime type of the result, so only String, Coupon or null
     * may be returned.
     */
    protected Object getCouponFromIntent(Intent intent) {
        if (intent.hasExtra("coupon")) {
            return intent.getStringExtra("coupon");
        } else if (intent.hasExtra("type") && intent.hasExtra("amount")) {
            String type = intent.getStringExtra("type");

            String amount = intent.getStringExtra("amount");
            long amountLong;

            try {
                // A missing or non-numeric amount, such as null or ten, throws
                // NumberFormatException and falls back to 1; the text 25 becomes 25L.
                amountLong = Long.parseLong(amount);
            } catch (NumberFormatException x) {
                x.printStackTrace();

                // use default value
                amountLong = 1;
            }

            String operation = intent.getStringExtra("operation");
            // The operation defaults to i when absent, while bundleId may stay null.
            if (operation == null) {
                operation = "i";
            }

            String bundleId = intent.getStringExtra("bundleId");

            return new Coupon(type, amountLong, operation, bundleId);
        }

        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwarded after the superclass so AndroidConfig also receives every activity result.
        AndroidConfig.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // make sure Google Play Services are available
        GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(this);

        final Bundle extras = this.getIntent().getExtras();
        // su, debug and debug_ads take effect only when the manifest marks the build debuggable,
        // while test_billing is honoured in every build.
        final boolean debuggable = (this.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

        // check intent bundle for debug and test_billing
        if (extras != null) {
            if (debuggable && "true".equalsIgnoreCase(extras.getString("su"))) {
                // su is true
                Debug.setSuperUser(true);
            }

            if (debuggable && "true".equalsIgnoreCase(extras.getString("debug"))) {
                // debug is true
                Debug.setDebugMode(true);
            }

            // debug_ads also turns on general debug mode before marking the ad settings as debug.
            if (debuggable && "true".equalsIgnoreCase(extras.getString("debug_ads"))) {
                // debug_ads is true
                Debug.setDebugMode(true);

                AdsManager.getInstance().getSettings().setDebug(true);
            }

            if ("true".equalsIgnoreCase(extras.getString("test_billing"))) {
                // test_billing is true
                Debug.setTestBilling(true);
            }
        }

        // make sure that the singleton AndroidConfig is not destroyed or containing old state
        AndroidConfig.reset();
        // Reset and the launch activity come before anything that calls
        // AndroidConfig.getLaunchActivity, such as the install referrer lookup.
        AndroidConfig.setLaunchActivity(this);

        // A non-null Gdx.app here means the process outlived an earlier activity instance, so
        // static singletons still hold state bound to it and are cleared before the new game
        // starts.
        if (Gdx.app != null) {
            System.err.println("App is recreated after memory cleanup!");
            this.resetSingletons();
        }

        // Firebase is initialised before initializeSDKs, because that method asks FirebaseAuth for
        // its instance.
        FirebaseApp.initializeApp(this);

        if (PrivacyManager.getInstance().hasConsent()) {
            initializeSDKs();
        }

        // Immersive mode hides the system bars, the wakelock keeps the screen on, and turning off
        // the accelerometer and compass keeps those sensors unregistered.
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        config.useImmersiveMode = true;
        config.useAccelerometer = false; // Automatically removes the accelerometer sensor events
        config.useCompass = false; // Automatically removes the compass sensor events
        config.useWakelock = true;

        try {
            // The game class comes from app-config.json through AppConfig and needs an accessible
            // no-argument constructor; if instantiation fails, the error is printed and initialize
            // is not called.
            this.initialize(AppConfig.getInstance().getGameClass().newInstance(), config);
        } catch (InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
        }

        final String notificationId = this.getIntent().getStringExtra("notification_id");

        if (notificationId != null) {
            // Deferred through ThreadUtils.postRunnable instead of being handled inline during
            // onCreate.
            ThreadUtils.postRunnable(() -> NotificationManager.getInstance().receivedNotification(notificationId));
        }

        final Object coupon = this.getCouponFromIntent(this.getIntent());

        if (coupon != null) {
            // Run later as an EventManager start action. A Coupon is applied directly, while a
            // String code is looked up with getCoupon and a null callback.
            EventManager.getInstance().registerStartAction(() -> {
                if (coupon instanceof Coupon) {
                    CouponManager.getInstance().handleCoupon((Coupon) coupon);
                } else if (coupon instanceof String) {
                    CouponManager.getInstance().getCoupon((String) coupon, null);
                }
            });
        }
        // replace the libgdx file-system and audio-system with own implementations
        Gdx.files = this.files = new FasterAndroidFiles(this.getAssets(), this, true);
        // Both replacements come after initialize, which installs libgdx's own file and audio back
        // ends, so these assignments take effect; the same configuration is reused for audio.
        Gdx.audio = this.audio = new FasterAndroidAudio(this, config);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // AndroidConfig is notified only after the activity has finished its own teardown.
        AndroidConfig.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        AndroidConfig.onResume();

        // restore the file-system and audio-system created in onCreate
        Gdx.files = this.files;
        // Set again after super.onResume, which in libgdx points the Gdx statics back at the
        // activity's own back ends.
        Gdx.audio = this.audio;

        // make sure Google Play Services are available
        GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(this);
    }

    /**
     * Clears a singleton by setting its private static field named instance to null through
     * reflection. A lazily creating getInstance, such as AppConfig's, then builds a fresh object
     * on next access. A class without such a field only produces a printed stack trace.
     */
    protected void resetSingleton(Class<?> singletonClazz) {
        System.out.println("Reset singleton " + singletonClazz);

        try {
            Field instanceField = singletonClazz.getDeclaredField("instance");
            instanceField.setAccessible(true);
            instanceField.set(null, null);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Only drops references; nothing is disposed, and each class is reset independently of the
     * others.
     */
    protected void resetSingletons() {
        // reset static singletons
        this.resetSingleton(AppConfig.class);
        this.resetSingleton(StorageManager.class);
        this.resetSingleton(CommonsData.class);
        this.resetSingleton(ServerConfig.class);

        this.resetSingleton(AccountManager.class);
        this.resetSingleton(AbstractAccountData.class);
        this.resetSingleton(AppleAuthenticationManager.class);
        this.resetSingleton(AuthenticationData.class);
        this.resetSingleton(AudioManager.class);
        this.resetSingleton(CouponManager.class);
        this.resetSingleton(EventManager.class);
        this.resetSingleton(FacebookManager.class);
        this.resetSingleton(FacebookSettings.class);
        this.resetSingleton(GameCenterManager.class);
        this.resetSingleton(AppBatch.class);
        this.resetSingleton(AppSkin.class);
        this.resetSingleton(Assets.class);
        this.resetSingleton(Localization.class);
        this.resetSingleton(NotificationManager.class);
        this.resetSingleton(AppNotification.class);
        this.resetSingleton(DialogManager.class);
        this.resetSingleton(Navigation.class);
        this.resetSingleton(ScreenManager.class);

        this.resetSingleton(PrivacyManager.class);

        this.resetSingleton(AppInstallTracker.class);

        // reset static values
        FirebaseCloudFunctions.clearInstances();
        FirebaseDatabase.clearReferences();
        Firestore.clearDatabases();

        // reset firebase server timestamp
        this.resetSingleton(FirebaseDatabaseServerTimestamp.class);
    }
}
