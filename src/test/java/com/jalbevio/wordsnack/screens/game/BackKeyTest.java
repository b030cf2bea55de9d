/*
 * Presses the back key through its stages on the game screen. A dialog that can be hidden closes
 * first, then the open extra-words overlay, and with nothing left open the activity finishes. The
 * second test shows DailyBonusDialog through DialogManager and checks that back neither hides it
 * nor finishes the activity. gameScreen runs launch, start screen and Play. The Before and After
 * methods keep the consent check offline by sending proxies to a closed loopback port, then
 * restore the earlier selector.
 */
package com.jalbevio.wordsnack.screens.game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.jalbevio.commons.scene.dialogs.DialogManager;
import com.jalbevio.commons.screens.Navigation;
import com.jalbevio.wordsnack.GameHost;
import com.jalbevio.wordsnack.scene.StatusBar;
import com.jalbevio.wordsnack.scene.dialogs.DailyBonusDialog;
import com.jalbevio.wordsnack.scene.dialogs.SettingsDialog;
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

/** J29: the back key hides the top dialog, then the extra-words overlay, then leaves the game. */
@RunWith(RobolectricTestRunner.class)
public class BackKeyTest {

    /**
     * Captured at construction, before offline() replaces the default, so online() can restore it.
     */
    private final ProxySelector deviceProxy = ProxySelector.getDefault();

    /** The device cannot reach the internet, so the consent check falls back to the device's country (US: not required). */
    @Before
    public void offline() throws IOException {
        // a port of this machine that nothing listens on
        int closedPort;
        // Port 0 lets the system choose a free port, and the socket is closed on leaving the
        // block, so nothing listens there afterwards.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Each URI goes through an HTTP proxy at that closed port, so connections via the
                // default selector are refused.
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getLoopbackAddress(), closedPort)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    @After
    public void online() {
        // Restores the earlier selector so other tests in the same JVM can reach the network
        // again.
        ProxySelector.setDefault(deviceProxy);
    }

    private static GameHost gameScreen() {
        GameHost host = GameHost.launch();
        host.framesUntil(() -> GameHost.screen() instanceof StartScreen, 3000).seconds(1.5f);
        host.tap(GameHost.button("Play")).seconds(1.5f);
        assertTrue(GameHost.describe(), GameHost.screen() instanceof GameScreen);
        return host;
    }

    @Test
    public void backHidesTheDialogThenTheOverlayThenLeavesTheGame() {
        GameHost host = gameScreen();
        // the welcome tutorial of level 1
        while (GameHost.dialog() != null) host.key(KeyEvent.KEYCODE_BACK).seconds(0.5f);
        host.tap(actor(Navigation.getInstance().getNavigationBar(), "SettingsSection")).seconds(1);
        assertTrue(GameHost.describe(), GameHost.dialog() instanceof SettingsDialog);

        host.key(KeyEvent.KEYCODE_BACK).seconds(0.5f);
        assertNull(GameHost.describe(), GameHost.dialog());
        // DialogManager must also report no dialog, since the next back is expected to act on the
        // overlay instead.
        assertFalse(DialogManager.getInstance().isDialogShown());

        ExtraWordsOverlay overlay = ((StatusBar) Navigation.getInstance().getNavigationBar()).getExtraWordsOverlay();
        ((GameScreen) GameHost.screen()).getExtraWordsButton().fire(new ChangeListener.ChangeEvent());
        host.seconds(0.6f);
        assertTrue(overlay.isShown());
        host.key(KeyEvent.KEYCODE_BACK).seconds(0.6f);
        assertFalse(overlay.isShown());
        assertTrue(GameHost.screen() instanceof GameScreen);
        // Closing the overlay must not leave the game. Only a further back with nothing open
        // finishes the activity.
        assertFalse(host.activity.isFinishing());

        host.key(KeyEvent.KEYCODE_BACK).frames(2);
        assertTrue(host.activity.isFinishing());
    }

    @Test
    public void backLeavesADialogThatCannotBeHiddenByKey() {
        GameHost host = gameScreen();
        while (GameHost.dialog() != null) host.key(KeyEvent.KEYCODE_BACK).seconds(0.5f);
        // The dialog is shown directly through DialogManager, so the test decides when it appears.
        DailyBonusDialog bonus = DialogManager.getInstance().showDialog(DailyBonusDialog.class);
        host.seconds(1);
        assertSame(GameHost.describe(), bonus, GameHost.dialog());
        host.key(KeyEvent.KEYCODE_BACK).seconds(0.5f);
        // The same instance is still on top after back, and the activity keeps running, so the key
        // was taken without effect.
        assertSame(GameHost.describe(), bonus, GameHost.dialog());
        assertFalse(host.activity.isFinishing());
    }

    private static Actor actor(Actor root, String simpleName) {
        // Depth-first search that checks the root first, then each child in order, and returns
        // null when no actor has that simple class name.
        if (root.getClass().getSimpleName().equals(simpleName)) return root;
        if (root instanceof Group)
            for (Actor child : ((Group) root).getChildren()) {
                Actor found = actor(child, simpleName);
                if (found != null) return found;
            }
        return null;
    }
}
