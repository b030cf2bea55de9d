/*
 * Launches the game on a device whose network connections all go through a proxy address that
 * refuses them, so the consent decision comes from the locale set by each test's qualifiers. One
 * test takes the consent dialog through its policy link and its accept button. It then checks that
 * each SDK switch is on, that the consent string is stored, and that a relaunch goes straight to
 * the game screen. The other test checks that a locale without a country also asks for consent.
 * Setup swaps the default ProxySelector, and teardown puts the saved one back.
 */
package com.jalbevio.commons.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.facebook.FacebookSdk;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.jalbevio.commons.scene.Label;
import com.jalbevio.commons.storage.StorageManager;
import com.jalbevio.wordsnack.GameHost;
import com.jalbevio.wordsnack.scene.dialogs.PrivacyConsentDialog;
import com.jalbevio.wordsnack.screens.SplashScreen;
import com.jalbevio.wordsnack.screens.StartScreen;
import com.jalbevio.wordsnack.screens.game.GameScreen;
import com.jalbevio.wordsnack.status.Settings;
import com.tapjoy.TJPrivacyPolicy;
import com.tapjoy.Tapjoy;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * J3: the consent dialog that the start screen shows while there is no consent. The device cannot
 * reach the internet, so the consent check decides by the device's country.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyConsentTest {

    /**
     * Captured when the test instance is created, before the setup replaces the default, so the
     * teardown can restore it.
     */
    private final ProxySelector deviceProxy = ProxySelector.getDefault();

    @Before
    public void offline() throws IOException {
        // a port of this machine that nothing listens on
        int closedPort;
        // Binding to port 0 makes the system pick a free loopback port; closing the socket at the
        // end of the try frees it again.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        // Every URI goes to an HTTP proxy at that closed port, so each connection fails with a
        // refused connection instead of reaching the internet.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getLoopbackAddress(), closedPort)));
            }

            // Failures are ignored; select returns the same single proxy every time.
            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    @After
    public void online() {
        ProxySelector.setDefault(deviceProxy);
    }

    private static GameHost startScreen() {
        GameHost host = GameHost.launch();
        // After the start screen appears, 1.5 more seconds let it settle before the tests tap
        // Play.
        host.framesUntil(() -> GameHost.screen() instanceof StartScreen, 3000).seconds(1.5f);
        return host;
    }

    /** In the UK consent is required: the SDKs stay off until the player accepts. */
    @Test
    @Config(qualifiers = "en-rGB")
    public void acceptingStoresPersonalizedConsentTurnsTheSdksOnAndSurvivesARestart() throws Exception {
        // A game that needs consent ships with the SDKs' automatic collection off.
        FacebookSdk.setAutoInitEnabled(false);
        FacebookSdk.setAutoLogAppEventsEnabled(false);
        FirebaseMessaging.getInstance().setAutoInitEnabled(false);
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false);
        GameHost host = startScreen();
        // Analytics needs the activity, so it is switched off only after the launch.
        FirebaseAnalytics.getInstance(host.activity).setAnalyticsCollectionEnabled(false);
        assertFalse(PrivacyManager.getInstance().hasConsent());

        // With no consent, Play must open the consent dialog instead of the game.
        host.tap(GameHost.button("Play")).seconds(1);
        assertTrue(GameHost.describe(), GameHost.dialog() instanceof PrivacyConsentDialog);
        label("Your privacy");
        label("To play, please agree to our privacy policy and terms of service. We process data such as device identifiers to save your progress, show ads and improve the game.");
        label("Terms of service");
        // The policy link starts a view intent but must leave the consent status at NONE.
        host.tap(label("Privacy policy")).frames(2);
        Intent policy = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals("https://www.example.com/privacy", policy.getDataString());
        assertEquals(ConsentStatus.NONE, PrivacyManager.getInstance().getConsentStatus());

        // Accepting must set PERSONALIZED_ADS, move on to the game screen and turn on each SDK
        // switch that was set off above; the checks read the SDKs' private fields by reflection.
        host.tap(label("Accept and play")).seconds(1.5f);
        assertEquals(ConsentStatus.PERSONALIZED_ADS, PrivacyManager.getInstance().getConsentStatus());
        assertTrue(GameHost.describe(), GameHost.screen() instanceof GameScreen);
        assertEquals(true, field(FacebookSdk.class, null, "autoInitEnabled"));
        assertEquals(true, field(FacebookSdk.class, null, "autoLogAppEventsEnabled"));
        assertEquals(true, field(FacebookSdk.class, null, "fullyInitialized"));
        assertEquals(true, field(FirebaseMessaging.class, FirebaseMessaging.getInstance(), "autoInitEnabled"));
        assertEquals(true, field(FirebaseAnalytics.class, FirebaseAnalytics.getInstance(host.activity), "collectionEnabled"));
        assertEquals(true, field(FirebaseCrashlytics.class, FirebaseCrashlytics.getInstance(), "collectionEnabled"));
        assertEquals(true, field(AppLovinPrivacySettings.class, null, "hasUserConsent"));
        // Tapjoy's privacy policy holds consent as the string "1".
        assertEquals("1", field(TJPrivacyPolicy.class, Tapjoy.getPrivacyPolicy(), "userConsent"));

        // The start is stored a little later (StorageManager writes on a thread and flushes after a delay).
        host.framesUntil(() -> StorageManager.getInstance().get(Settings.class).isGameStarted(), 300);
        // The host finishes only after the start has been written, so the relaunch reads the
        // stored state.
        host.finish();
        // Reads the raw privacy preferences that the relaunch will load; the stored text must name
        // the consent status.
        String stored = RuntimeEnvironment.getApplication().getSharedPreferences("com.jalbevio.wordsnack.nl.privacy.prefs", Context.MODE_PRIVATE).getString("consent_data", null);
        assertTrue(stored, stored.contains("PERSONALIZED_ADS"));
        host = GameHost.launch();
        // Waits only until the splash screen is gone; the stored consent must then take the
        // relaunch to the game screen with no consent dialog.
        host.framesUntil(() -> !(GameHost.screen() instanceof SplashScreen), 3000).seconds(1);
        assertEquals(ConsentStatus.PERSONALIZED_ADS, PrivacyManager.getInstance().getConsentStatus());
        assertTrue(GameHost.describe(), GameHost.screen() instanceof GameScreen);
        assertFalse(GameHost.dialog() instanceof PrivacyConsentDialog);
    }

    /**
     * A locale without a country (Locale.getCountry() is "") is an unknown country, and an unknown
     * country counts as needing consent, as the online check's "is_request_in_eea_or_unknown" does.
     */
    @Test
    @Config(qualifiers = "en")
    public void aDeviceWithoutACountryOfflineAsksForConsent() {
        GameHost host = startScreen();
        // Confirms that the en qualifier gave a locale with no country before the test relies on
        // it.
        assertEquals("", java.util.Locale.getDefault().getCountry());
        assertTrue(PrivacyManager.getInstance().isConsentRequired());
        host.tap(GameHost.button("Play")).seconds(1);
        assertTrue(GameHost.describe(), GameHost.dialog() instanceof PrivacyConsentDialog);
        // The dialog sits over the start screen, which stays the current screen until the player
        // answers.
        assertTrue(GameHost.screen() instanceof StartScreen);
    }

    /**
     * Reads a possibly private field by reflection; a null owner reads a static field.
     */
    private static Object field(Class<?> type, Object owner, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static Label label(String text) {
        // Several labels can share a text, and the last one in GameHost.visible's order is used;
        // when none is found, the error prints the scene description.
        List<Label> labels = GameHost.visible(Label.class, l -> l.getText().toString().equals(text));
        if (labels.isEmpty()) throw new AssertionError("no label '" + text + "':\n" + GameHost.describe());
        return labels.get(labels.size() - 1);
    }
}
