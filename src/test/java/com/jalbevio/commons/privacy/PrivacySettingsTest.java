package com.jalbevio.commons.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.facebook.FacebookSdk;
import com.jalbevio.commons.account.AuthenticationData;
import com.jalbevio.commons.facebook.FacebookManager;
import com.jalbevio.commons.scene.Label;
import com.jalbevio.commons.screens.Navigation;
import com.jalbevio.commons.server.firebase.FirebaseCloudFunctions;
import com.jalbevio.commons.storage.SecurePreferences;
import com.jalbevio.commons.storage.StorageManager;
import com.jalbevio.commons.util.Debug;
import com.jalbevio.wordsnack.GameHost;
import com.jalbevio.wordsnack.screens.StartScreen;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

/**
 * J4: the settings dialog's privacy row opens the native privacy dialogs: consent change with data
 * deletion, and privacy requests by mail. The device is in the UK (consent is required) and cannot
 * reach the internet; the game's cloud functions are answered by a local server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rGB")
public class PrivacySettingsTest {

    /**
     * Name of the game's SecurePreferences file; adding ".backup" gives the name of the copy that
     * SecurePreferences keeps.
     */
    private static final String PREFS = "com.jalbevio.wordsnack.nl.prefs";

    /**
     * Saved when the instance is created, before the setup swaps in its own selector, so online()
     * can put it back.
     */
    private final ProxySelector deviceProxy = ProxySelector.getDefault();
    /**
     * Synchronized because the server's handler adds entries on its own threads while the test
     * thread reads them; each entry is the method, the path and the body.
     */
    private final List<String> cloudCalls = Collections.synchronizedList(new ArrayList<>());
    /**
     * Bound to a free loopback port; its address gives the URL that useLocalCloudFunctions hands
     * to the game.
     */
    private HttpServer cloud;

    @Before
    public void offlineWithLocalCloudFunctions() throws IOException {
        // a port of this machine that nothing listens on
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        // Every host but this machine is out of reach.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if ("127.0.0.1".equals(uri.getHost())) return Collections.singletonList(Proxy.NO_PROXY);
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getLoopbackAddress(), closedPort)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        cloud = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // One handler serves every path: it records the call and answers 200 with the JSON string
        // "ok".
        cloud.createContext("/", exchange -> {
            // The body is read in full before the answer is sent; the recorded text, such as a
            // POST to /removeUserData with its JSON, is what the tests match.
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            cloudCalls.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + body);
            byte[] answer = "\"ok\"".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // The length given is the exact byte count of the answer, so the client receives a
            // fixed-length body.
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        cloud.start();
    }

    @After
    public void online() {
        // Stopping with zero delay ends the server at once; clearing the cached instances keeps
        // the local URL out of later tests.
        cloud.stop(0);
        ProxySelector.setDefault(deviceProxy);
        FirebaseCloudFunctions.clearInstances();
    }

    /** The game's default cloud functions answered by the local server. */
    @SuppressWarnings("unchecked")
    private void useLocalCloudFunctions() throws ReflectiveOperationException {
        // getInstance with the local URL creates an instance, which is then stored under "default"
        // in the private instances map, so default cloud calls reach the local server.
        FirebaseCloudFunctions local = FirebaseCloudFunctions.getInstance("http://127.0.0.1:" + cloud.getAddress().getPort() + "/");
        Field instances = FirebaseCloudFunctions.class.getDeclaredField("instances");
        instances.setAccessible(true);
        ((Map<String, FirebaseCloudFunctions>) instances.get(null)).put("default", local);
    }

    /** Play, consent through the consent dialog, the game screen, then the settings dialog. */
    private GameHost settingsOnTheGameScreen() throws ReflectiveOperationException {
        GameHost host = GameHost.launch();
        // Swapped in right after the launch, before the start screen and the consent, so the calls
        // that follow reach the local server.
        useLocalCloudFunctions();
        host.framesUntil(() -> GameHost.screen() instanceof StartScreen, 3000).seconds(1.5f);
        host.tap(GameHost.button("Play")).seconds(1);
        host.tap(label("Accept and play")).seconds(1.5f);
        // the welcome tutorial of level 1
        while (GameHost.dialog() != null) host.key(KeyEvent.KEYCODE_BACK).seconds(0.5f);
        // The settings button is found by its class name in the navigation bar's actor tree.
        host.tap(actor(Navigation.getInstance().getNavigationBar(), "SettingsSection")).seconds(1);
        // Three frames let the native dialog show before nativeDialog() checks it.
        host.tap(label("Privacy settings")).frames(3);
        AlertDialog dialog = nativeDialog();
        assertEquals("Privacy settings", shadowOf(dialog).getTitle().toString());
        assertEquals("What would you like to do?", shadowOf(dialog).getMessage().toString());
        return host;
    }

    @Test
    public void noDataProcessingWithdrawsConsentDeletesTheUserAndClearsThePreferences() throws Exception {
        GameHost host = settingsOnTheGameScreen();
        // Read before the deletion, because the check of the cloud call needs this id.
        String userId = AuthenticationData.getInstance().getUserId();
        assertNotNull(userId);
        assertNotNull(account(StorageManager.getInstance().getPreferences()));

        // Each click answers the current native dialog; the next dialog is then fetched again with
        // nativeDialog().
        click(host, "Change my consent");
        assertEquals("Choose how we may process your data.", shadowOf(nativeDialog()).getMessage().toString());
        click(host, "No data processing");
        assertTrue(shadowOf(nativeDialog()).getMessage().toString().startsWith("Without data processing"));
        click(host, "Delete my data");

        // The game ends itself one second (TimerUtils) after the deletion: CrashReporter.killAndroid,
        // then System.exit(0), which would end this test's JVM. Only a part of that second runs.
        for (long end = System.currentTimeMillis() + 5000; !cloudCalls.toString().contains("/removeUserData") && System.currentTimeMillis() < end; ) Thread.sleep(10);
        // Frames then run until the account entry is gone, within slowFramesUntil's 40 frames.
        slowFramesUntil(host, () -> account(StorageManager.getInstance().getPreferences()) == null);
        // contains on the list needs one entry that matches in full, including the body with the
        // user id read before the deletion.
        assertTrue(cloudCalls.toString(), cloudCalls.contains("POST /removeUserData {\"userId\":\"" + userId + "\"}")); // after the install's trackInstall
        assertEquals(ConsentStatus.NONE, PrivacyManager.getInstance().getConsentStatus());
        assertTrue(String.valueOf(prefs("com.jalbevio.wordsnack.nl.privacy.prefs").get("consent_data")).contains("NONE"));
        assertFalse(PrivacyManager.getInstance().hasConsent());
        assertFalse(FacebookManager.getInstance().isLoggedIn());
        // The SDK switches must be back off, read from their private fields.
        assertEquals(false, stubField(FacebookSdk.class, null, "autoInitEnabled"));
        assertEquals(false, stubField(com.google.firebase.analytics.FirebaseAnalytics.class, com.google.firebase.analytics.FirebaseAnalytics.getInstance(host.activity), "collectionEnabled"));
        // The activity is not finishing and the process was not killed, because the one-second end
        // was never reached.
        assertFalse(host.activity.isFinishing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }

    /**
     * With the server connection switched off (the debug switch of the screenshot and video tools),
     * the deletion's cloud call fails on the network thread without ending the app, and the
     * preferences are cleared all the same.
     */
    @Test
    public void withTheServerConnectionOffTheDeletionStillClearsThePreferences() throws Exception {
        GameHost host = settingsOnTheGameScreen();
        // Collects exceptions that escape any thread, the network thread included, in place of the
        // handler saved in device.
        List<Throwable> uncaught = Collections.synchronizedList(new ArrayList<>());
        Thread.UncaughtExceptionHandler device = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e)); // on Android, the app's end
        // Switched on before the clicks so the deletion runs with no server; the finally resets
        // the private flag so later tests can reach the server.
        Debug.disableServerConnection();
        try {
            click(host, "Change my consent");
            click(host, "No data processing");
            click(host, "Delete my data");

            // The preferences must be cleared even though no removeUserData call reached the local
            // server.
            slowFramesUntil(host, () -> account(StorageManager.getInstance().getPreferences()) == null);
            assertFalse(cloudCalls.toString(), cloudCalls.toString().contains("/removeUserData"));
            assertTrue(uncaught.toString(), uncaught.isEmpty());
        } finally {
            // Both the handler and the flag are reset even when an assertion fails.
            Thread.setDefaultUncaughtExceptionHandler(device);
            Field disabled = Debug.class.getDeclaredField("serverDisabled"); // a one-way switch
            disabled.setAccessible(true);
            disabled.setBoolean(null, false);
        }
    }

    @Test
    public void privacyRequestWithIdentifiersWritesAMailWithTheDeviceIds() throws Exception {
        GameHost host = settingsOnTheGameScreen();
        String userId = AuthenticationData.getInstance().getUserId();
        click(host, "Privacy requests");
        // Two Yes answers, the second one allowing the identifiers, lead to the mail intent.
        assertTrue(shadowOf(nativeDialog()).getMessage().toString().startsWith("Do you want to send a privacy request"));
        click(host, "Yes");
        assertTrue(shadowOf(nativeDialog()).getMessage().toString().startsWith("May we add the identifiers"));
        click(host, "Yes");

        // Peeking leaves the intent in place, so getNextStartedActivity can still take it.
        host.framesUntil(() -> shadowOf(host.activity).peekNextStartedActivity() != null, 600);
        Intent mail = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertEquals("privacy@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The subject joins the app id and the user id read before the request.
        assertEquals("[Privacy request] AppID: com.jalbevio.wordsnack.nl | UserID: " + userId, mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("user_id: " + userId));
        assertTrue(text, text.contains("os: Android"));
        // The instance id line must hold a value, not the text null.
        assertFalse(text, text.contains("firebaseInstanceId: null"));
    }

    /**
     * SecurePreferences keeps a backup copy of the preferences, which it restores when it finds them
     * empty. Clearing them, as the data deletion does, must leave no copy of the account there.
     */
    @Test
    @Config(qualifiers = "en-rUS")
    public void clearingThePreferencesLeavesNoCopyOfTheAccountInTheBackup() {
        GameHost host = GameHost.launch();
        // Outside the EU no consent is needed: the game registers its account at the start.
        host.framesUntil(() -> GameHost.screen() instanceof StartScreen && !prefs(PREFS + ".backup").isEmpty()
                && account(new SecurePreferences(PREFS + ".backup")) != null, 3000);
        // The wait above ends only once the backup holds the account; clearing and flushing the
        // live preferences must then empty the backup as well.
        StorageManager.getInstance().getPreferences().clear();
        StorageManager.getInstance().getPreferences().flush();
        // Two frames give the clearing time to reach the backup before both are checked.
        host.frames(2);
        assertNull(account(StorageManager.getInstance().getPreferences()));
        // A new SecurePreferences opened on the backup's name reads what is stored there, not the
        // game's open instance.
        assertNull(account(new SecurePreferences(PREFS + ".backup")));
    }

    /** The stored Firebase user of this device (AuthenticationData), as the game reads it. */
    private static String account(SecurePreferences preferences) {
        // The key is the AuthenticationData class name; null means that no account is stored.
        return preferences.getString(AuthenticationData.class.getName());
    }

    /** Frames with real time between them, for the local server's answer; 40 frames stay under a second of game time. */
    private static void slowFramesUntil(GameHost host, BooleanSupplier condition) throws InterruptedException {
        // At most 40 rounds, each sleeping 50 ms of real time before one frame, so about two
        // seconds of waiting; if the condition never holds, the test fails with the scene
        // description.
        for (int i = 0; i < 40 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            host.frames(1);
        }
        assertTrue(GameHost.describe(), condition.getAsBoolean());
    }

    private static Map<String, ?> prefs(String name) {
        // Reads the raw SharedPreferences by name, without going through SecurePreferences.
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE).getAll();
    }

    private static Object stubField(Class<?> type, Object owner, String name) throws ReflectiveOperationException {
        // Reads a possibly private field by reflection; a null owner reads a static field.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static AlertDialog nativeDialog() {
        // Takes the latest dialog Robolectric recorded and fails unless it is an AlertDialog that
        // is showing, so a dialog already closed by a click does not count.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no native dialog shown", dialog instanceof AlertDialog && dialog.isShowing());
        return (AlertDialog) dialog;
    }

    /** Clicks the native dialog's button with that text; Android closes the dialog. */
    private static void click(GameHost host, String text) {
        AlertDialog dialog = nativeDialog();
        // Buttons are tried in the order positive, neutral, negative; only a visible button whose
        // text equals the given text is clicked, and three frames then let the next dialog appear.
        for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE}) {
            Button button = dialog.getButton(which);
            if (button != null && button.getVisibility() == View.VISIBLE && text.contentEquals(button.getText())) {
                button.performClick();
                host.frames(3);
                return;
            }
        }
        // The error includes the dialog's message so the failure shows which dialog was current.
        throw new AssertionError("no button '" + text + "' on: " + shadowOf(dialog).getMessage());
    }

    private static Actor actor(Actor root, String simpleName) {
        // Depth-first search by simple class name; the first match in child order is returned, and
        // null means none was found.
        if (root.getClass().getSimpleName().equals(simpleName)) return root;
        if (root instanceof Group)
            for (Actor child : ((Group) root).getChildren()) {
                Actor found = actor(child, simpleName);
                if (found != null) return found;
            }
        return null;
    }

    private static Label label(String text) {
        // As in the consent test, the last visible label with the text is used, and a missing
        // label fails with the scene description.
        List<Label> labels = GameHost.visible(Label.class, l -> l.getText().toString().equals(text));
        if (labels.isEmpty()) throw new AssertionError("no label '" + text + "':\n" + GameHost.describe());
        return labels.get(labels.size() - 1);
    }
}
