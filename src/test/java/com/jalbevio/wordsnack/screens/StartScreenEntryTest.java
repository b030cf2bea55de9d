/*
 * Starts at the start screen and checks its ways into the game. Play shows the consent dialog
 * where the locale requires it. Facebook login reads friends from Graph data registered for the
 * test. The hidden Apple button's action leaves the player where they are. A fourth test switches
 * screens in the middle of a fade and checks that the navigation bar ends fully shown. The Before
 * and After methods send all proxied traffic to a closed loopback port and then restore the
 * previous selector, so the consent check cannot reach the network.
 */
package com.jalbevio.wordsnack.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.facebook.GraphRequest;
import com.jalbevio.commons.account.apple.AppleAuthenticationManager;
import com.jalbevio.commons.facebook.FacebookGameRequest;
import com.jalbevio.commons.facebook.FacebookManager;
import com.jalbevio.commons.facebook.friends.FacebookFriend;
import com.jalbevio.commons.scene.Label;
import com.jalbevio.commons.screens.Navigation;
import com.jalbevio.commons.screens.ScreenManager;
import com.jalbevio.commons.screens.Transition;
import com.jalbevio.commons.storage.StorageManager;
import com.jalbevio.wordsnack.GameHost;
import com.jalbevio.wordsnack.Player;
import com.jalbevio.wordsnack.scene.ProviderButton;
import com.jalbevio.wordsnack.scene.dialogs.PrivacyConsentDialog;
import com.jalbevio.wordsnack.screens.game.GameScreen;
import com.jalbevio.wordsnack.status.Settings;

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

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J2: the start screen's entries, Play, Facebook and Apple. */
@RunWith(RobolectricTestRunner.class)
public class StartScreenEntryTest {

    /**
     * Captured at construction, before offline() swaps the default, so online() can restore it.
     */
    private final ProxySelector deviceProxy = ProxySelector.getDefault();

    /** The device cannot reach the internet, so the consent check decides by the device's country. */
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
                // Each URI goes through an HTTP proxy at the closed port, so connections made
                // through the default selector are refused.
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getLoopbackAddress(), closedPort)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    @After
    public void online() {
        // Puts back the earlier selector so other tests in the JVM are not left offline.
        ProxySelector.setDefault(deviceProxy);
    }

    private static GameHost startScreen() {
        GameHost host = GameHost.launch();
        // After the start screen appears, 1.5 more seconds pass before the caller's first tap.
        host.framesUntil(() -> GameHost.screen() instanceof StartScreen, 3000).seconds(1.5f);
        return host;
    }

    /** In the UK (a GDPR country) consent is required. */
    @Test
    @Config(qualifiers = "en-rGB")
    public void playAsksForConsentFirstThenOpensTheGameAndStoresTheStart() {
        GameHost host = startScreen();
        host.tap(GameHost.button("Play")).seconds(1);
        assertTrue(GameHost.describe(), GameHost.dialog() instanceof PrivacyConsentDialog);
        assertTrue(GameHost.screen() instanceof StartScreen);
        // Until consent is given, the screen stays on the start screen and the start flag stays
        // unset.
        assertFalse(Settings.getInstance().isGameStarted());

        host.tap(label("Accept and play")).seconds(1.5f);
        assertTrue(GameHost.describe(), GameHost.screen() instanceof GameScreen);
        // Reads Settings through StorageManager, so this waits until the start flag is in storage,
        // not only set in memory.
        host.framesUntil(() -> StorageManager.getInstance().get(Settings.class).isGameStarted(), 300);
    }

    /** The login also fetches the player's friends from the Graph API, with their names as they are and who plays. */
    @Test
    public void facebookLoginOpensTheGame() throws JSONException {
        // One name contains braces and one friend has installed set to false. This checks that
        // names are kept as given and that installed maps to isAppUser.
        GraphRequest.putGraphDataForTest("me/friends", new JSONObject("{\"data\": [{\"installed\": true, \"name\": \"Anna {Annie}\", \"id\": \"11\"},"
                + " {\"installed\": false, \"name\": \"Bob\", \"id\": \"12\"}]}"));
        // The finally block clears the registered friends even when an assertion fails, so later
        // tests don't receive them.
        try {
            GameHost host = startScreen();
            FacebookManager.getInstance().logout(); // the Facebook stand-in keeps its session across tests
            assertFalse(FacebookManager.getInstance().isLoggedIn());
            host.tap(GameHost.button("Login")).seconds(1.5f);
            assertTrue(GameHost.describe(), GameHost.screen() instanceof GameScreen);
            assertTrue(FacebookManager.getInstance().isLoggedIn());
            assertEquals("Test User", FacebookManager.getInstance().getUserProfile().getName());
            assertTrue(Settings.getInstance().isGameStarted());

            List<FacebookFriend> friends = FacebookManager.getInstance().getFriendsManager().getFilteredFriends(FacebookGameRequest.Filter.None);
            // Filter.None keeps both friends, in the order of the response.
            assertEquals(2, friends.size());
            assertEquals("Anna {Annie}", friends.get(0).getName());
            assertTrue(friends.get(0).isAppUser());
            assertEquals("12", friends.get(1).getId());
            assertFalse(friends.get(1).isAppUser());
        } finally {
            GraphRequest.putGraphDataForTest("me/friends", null);
        }
    }

    /** Android has no Apple sign-in: the button is hidden, and its action fails and stays. */
    @Test
    public void appleSignInFailsOnAndroidAndStaysOnTheStartScreen() {
        GameHost host = startScreen();
        ProviderButton apple = appleButton(GameHost.screen().stage.getRoot());
        // The button is in the actor tree but not visible. Firing a ChangeEvent at it runs its
        // action anyway.
        assertFalse(apple.isVisible());
        apple.fire(new ChangeListener.ChangeEvent());
        host.seconds(1.5f);
        assertTrue(GameHost.describe(), GameHost.screen() instanceof StartScreen);
        assertFalse(AppleAuthenticationManager.getInstance().isLoggedIn());
        assertFalse(Settings.getInstance().isGameStarted());
    }

    /** The screens switch back to the game while the status bar still fades out, as the screenshot tool switches them. */
    @Test
    public void theStatusBarShowsWhenTheGameComesBackWhileItFadesOut() {
        GameHost host = Player.startAt(2);
        // Leaves for the start screen with a 0.1 second fade, then switches back after 0.3
        // seconds.
        ScreenManager.getInstance().changeScreen(StartScreen.class, Transition.fade, 0.1f);
        host.seconds(0.3f);
        ScreenManager.getInstance().changeScreen(GameScreen.class, Transition.fade, 0.1f);
        host.seconds(1);
        Actor bar = Navigation.getInstance().getNavigationBar();
        assertTrue(bar.isVisible());
        // The bar's alpha must be back at 1, within 0.01, rather than left partway through the
        // fade.
        assertEquals(1f, bar.getColor().a, 0.01f);
    }

    private static ProviderButton appleButton(Group group) {
        for (Actor actor : group.getChildren()) {
            // Matches a ProviderButton by its exact text and searches child groups recursively.
            // Returns null if there is none.
            if (actor instanceof ProviderButton && "Sign in with Apple".equals(((ProviderButton) actor).getText().toString())) return (ProviderButton) actor;
            if (actor instanceof Group) {
                ProviderButton found = appleButton((Group) actor);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static Label label(String text) {
        List<Label> labels = GameHost.visible(Label.class, l -> l.getText().toString().equals(text));
        if (labels.isEmpty()) throw new AssertionError("no label '" + text + "':\n" + GameHost.describe());
        // When several visible labels share the text, the last one is tapped. A missing label
        // fails with the scene description.
        return labels.get(labels.size() - 1);
    }
}
