/*
 * Opens the settings dialog from the navigation bar on the game screen and works through its rows.
 * It checks the sound and music switches and their stored preferences, the notification toggle,
 * the language and tutorial dialogs, the contact mail and the coupon input. The Before method
 * points the default ProxySelector at a closed loopback port so every proxied connection fails,
 * and the After method puts back the selector captured at construction. settings() goes from
 * launch through Play, clears any dialogs with back, and taps the settings section found by class
 * name.
 */
package com.jalbevio.wordsnack.scene.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.jalbevio.commons.account.AuthenticationData;
import com.jalbevio.commons.audio.AudioManager;
import com.jalbevio.commons.scene.Label;
import com.jalbevio.commons.screens.Navigation;
import com.jalbevio.commons.storage.StorageManager;
import com.jalbevio.wordsnack.GameHost;
import com.jalbevio.wordsnack.notifications.PushNotifications;
import com.jalbevio.wordsnack.screens.StartScreen;

import java.io.IOException;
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
import org.robolectric.shadows.ShadowDialog;

/** J18: the settings dialog's rows, as the StatusBar's settings section opens it on the game screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsDialogTest {

    /**
     * Captured when the test instance is built, before offline() replaces the default, so online()
     * can restore it.
     */
    private final ProxySelector deviceProxy = ProxySelector.getDefault();

    /** The device cannot reach the internet, so the consent check falls back to the device's country (US: not required). */
    @Before
    public void offline() throws IOException {
        // a port of this machine that nothing listens on
        int closedPort;
        // Port 0 lets the system pick a free port, and the block closes the socket on exit. This
        // leaves a port with nothing listening, so connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Every URI is routed through an HTTP proxy at that closed port, so any request
                // that uses the default selector fails at connect.
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getLoopbackAddress(), closedPort)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    @After
    public void online() {
        // Restores the earlier selector so later tests in the same JVM can connect again.
        ProxySelector.setDefault(deviceProxy);
    }

    private static GameHost settings() {
        GameHost host = GameHost.launch();
        host.framesUntil(() -> GameHost.screen() instanceof StartScreen, 3000).seconds(1.5f);
        host.tap(GameHost.button("Play")).seconds(1.5f);
        // the welcome tutorial of level 1
        while (GameHost.dialog() != null) host.key(KeyEvent.KEYCODE_BACK).seconds(0.5f);
        host.tap(actor(Navigation.getInstance().getNavigationBar(), "SettingsSection")).seconds(1);
        assertTrue(GameHost.describe(), GameHost.dialog() instanceof SettingsDialog);
        return host;
    }

    @Test
    public void rowsSwitchAndStoreTheSettingsAndOpenTheirDialogs() {
        GameHost host = settings();
        host.tap(label("Sound")).frames(2);
        assertFalse(AudioManager.getInstance().isSoundOn());
        host.tap(label("Music")).frames(2);
        assertFalse(AudioManager.getInstance().isMusicOn());
        // Storage is checked after a further second. The default of true in getBoolean means a
        // missing key fails these checks as well as a stored true.
        host.seconds(1);
        assertFalse(StorageManager.getInstance().getPreferences().getBoolean("sound_on", true));
        assertFalse(StorageManager.getInstance().getPreferences().getBoolean("music_on", true));

        // The toggle is checked against the state read just before, so the test holds whichever
        // way notifications start.
        boolean notifications = PushNotifications.areNotificationsOn();
        host.tap(label("Notifications")).seconds(0.5f);
        assertEquals(!notifications, PushNotifications.areNotificationsOn());

        host.tap(label("Language: English")).seconds(0.5f);
        assertTrue(GameHost.describe(), GameHost.dialog() instanceof LanguageSelectDialog);
        host.key(KeyEvent.KEYCODE_BACK).seconds(0.5f);

        host.tap(label("How to play")).seconds(0.5f);
        assertTrue(GameHost.describe(), GameHost.dialog() instanceof TutorialDialog);
        // The tutorial opened from settings must contain a PageContact actor somewhere in the
        // dialog's actor tree.
        assertNotNull(actor(GameHost.dialog(), "PageContact"));
        host.key(KeyEvent.KEYCODE_BACK).seconds(0.5f);

        host.tap(GameHost.button("Contact")).frames(3);
        Intent mail = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("support@sample-games.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The subject ends with the user id read from AuthenticationData at assert time.
        assertEquals("Woordspel 1.6.3 | UserID: " + AuthenticationData.getInstance().getUserId(), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        host.tap(label("Coupon")).frames(3);
        // The coupon row opens an Android AlertDialog rather than a scene dialog, so it is read
        // through Robolectric's ShadowDialog.
        Dialog input = ShadowDialog.getLatestDialog();
        assertTrue(input instanceof AlertDialog && input.isShowing());
        assertEquals("Enter your coupon code", shadowOf((AlertDialog) input).getTitle().toString());
    }

    private static Actor actor(Actor root, String simpleName) {
        // Depth-first search that checks the root itself first, then each child in order, and
        // returns null when nothing matches.
        if (root.getClass().getSimpleName().equals(simpleName)) return root;
        if (root instanceof Group)
            for (Actor child : ((Group) root).getChildren()) {
                Actor found = actor(child, simpleName);
                if (found != null) return found;
            }
        return null;
    }

    private static Label label(String text) {
        List<Label> labels = GameHost.visible(Label.class, l -> l.getText().toString().equals(text));
        if (labels.isEmpty()) throw new AssertionError("no label '" + text + "':\n" + GameHost.describe());
        // If several visible labels carry the text, the last match is used. If none does, the
        // error message includes the scene description.
        return labels.get(labels.size() - 1);
    }
}
