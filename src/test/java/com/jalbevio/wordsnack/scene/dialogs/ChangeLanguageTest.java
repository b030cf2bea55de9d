/*
 * Plays the language change from the settings dialog with the device offline, and checks the
 * regenerated fonts. The @Before step routes every network request to a local port that nothing
 * listens on, and @After restores the proxy selector. The main test opens settings, picks the
 * Dutch flag, and checks four things: the texts and labels, the level count and the shown level's
 * letters against the Dutch level set, the current level's letters, and the stored language. The
 * font test switches language through GraphicsLocalizer directly. The helpers search the scene
 * tree by class simple name, label text or flag drawable.
 */
package com.jalbevio.wordsnack.scene.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.jalbevio.commons.graphics.AppSkin;
import com.jalbevio.commons.localization.Language;
import com.jalbevio.commons.localization.Localization;
import com.jalbevio.commons.scene.Image;
import com.jalbevio.commons.scene.Label;
import com.jalbevio.commons.screens.Navigation;
import com.jalbevio.commons.storage.StorageManager;
import com.jalbevio.wordsnack.GameHost;
import com.jalbevio.wordsnack.level.LevelManager;
import com.jalbevio.wordsnack.level.LevelSet;
import com.jalbevio.wordsnack.localization.GraphicsLocalizer;
import com.jalbevio.wordsnack.localization.L;
import com.jalbevio.wordsnack.screens.StartScreen;
import com.jalbevio.wordsnack.status.PlayerStatus;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J19: picking a flag in the language dialog switches the texts, the level set and the stored language. */
@RunWith(RobolectricTestRunner.class)
public class ChangeLanguageTest {

    /**
     * The default selector as it was before the test, put back after each test.
     */
    private final ProxySelector deviceProxy = ProxySelector.getDefault();

    /** The device cannot reach the internet, so the consent check falls back to the device's country (US: not required). */
    @Before
    public void offline() throws IOException {
        // a port of this machine that nothing listens on
        int closedPort;
        // Port 0 binds a free port on loopback; the socket closes when the try block ends, so
        // nothing is listening on that port afterwards.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        // Every URI goes through an HTTP proxy on the closed port, so each connection is refused.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getLoopbackAddress(), closedPort)));
            }

            // Left empty: a refused connection needs no handling here.
            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    @After
    public void online() {
        // Restored even when the test fails, so later tests in the same JVM are online again.
        ProxySelector.setDefault(deviceProxy);
    }

    @Test
    public void pickingDutchSwitchesTextsLevelsAndStoresTheLanguage() {
        GameHost host = GameHost.launch();
        host.framesUntil(() -> GameHost.screen() instanceof StartScreen, 3000).seconds(1.5f);
        host.tap(GameHost.button("Play")).seconds(1.5f);
        while (GameHost.dialog() != null) host.key(KeyEvent.KEYCODE_BACK).seconds(0.5f);
        assertEquals(Language.EN, Localization.getInstance().getLanguage());
        // Sorted so that only the letters themselves are compared, not their order on the wheel.
        String englishLetters = sorted(PlayerStatus.getInstance().getLevelProgress().getCharacters());

        // Searched within the navigation bar, so a same-named actor elsewhere in the scene is not
        // picked.
        host.tap(actor(Navigation.getInstance().getNavigationBar(), "SettingsSection")).seconds(1);
        host.tap(label("Language: English")).seconds(0.5f);
        assertTrue(GameHost.describe(), GameHost.dialog() instanceof LanguageSelectDialog);
        // Picking a flag closes the language dialog and returns to the settings dialog.
        host.tap(flag(GameHost.dialog(), "flag-nl")).seconds(1);

        assertTrue(GameHost.describe(), GameHost.dialog() instanceof SettingsDialog);
        assertEquals(Language.NL, Localization.getInstance().getLanguage());
        assertEquals("Spelen", L.loc("menu.button.play"));
        // label throws when no visible label has the text, so this line is itself a check.
        label("Taal: Nederlands");
        // Loads the Dutch level file the same way LevelManager does.
        LevelSet dutch = StorageManager.getInstance().get(LevelSet.class, Gdx.files.internal("levels/nl.levels"));
        assertEquals(dutch.getLevelCount(), LevelManager.getInstance().getLevelCount());
        int level = PlayerStatus.getInstance().getLevelProgress().level();
        // The shown level maps to a level of the file through getOriginalLevelNr, and its letters
        // must come from that level.
        assertEquals(dutch.getLevel(LevelManager.getInstance().getOriginalLevelNr(level)).getCharacters(), LevelManager.getInstance().getLevelData(level).getCharacters());
        String dutchLetters = sorted(PlayerStatus.getInstance().getLevelProgress().getCharacters());
        assertEquals(sorted(LevelManager.getInstance().getLevelData(level).getCharacters()), dutchLetters);
        // The current level's letters change with the language.
        assertNotEquals(englishLetters, dutchLetters);
        // The language is stored in preferences as well.
        assertEquals(Language.NL, StorageManager.getInstance().getPreferences().get("language", Language.class));
    }

    /** The fonts made anew for Dutch draw a character they lack with their own "?", as setup set it, not at the old font's place. */
    @Test
    public void theRegeneratedFontsDrawAMissingCharacterWithTheirOwnQuestionMark() {
        GameHost host = GameHost.launch();
        host.framesUntil(() -> GameHost.screen() instanceof StartScreen, 3000).seconds(1);
        GraphicsLocalizer.changeLanguage(Language.NL);
        // Two frames let the new fonts be set up.
        host.frames(2);
        for (String name : new String[]{"letter-font", "bold-font"}) {
            BitmapFont font = AppSkin.getInstance().getFont(name);
            // The font's own '?' glyph is the glyph it draws for a missing character.
            assertSame(name, font.getData().getGlyph('?'), font.getData().missingGlyph);
        }
    }

    /** The language button whose flag image shows the named drawable of the skin. */
    private static Actor flag(Group dialog, String drawable) {
        // Drawables are compared by identity with the skin's, so a button matches only if one of
        // its direct child images shows that exact drawable.
        for (Actor button : all(dialog, "LanguageButton"))
            for (Actor child : ((Group) button).getChildren())
                if (child instanceof Image && ((Image) child).getDrawable() == AppSkin.getInstance().getDrawable(drawable)) return button;
        throw new AssertionError("no flag " + drawable);
    }

    /**
     * Depth-first search that includes the root itself, with matches listed in tree order.
     */
    private static List<Actor> all(Actor root, String simpleName) {
        List<Actor> found = new java.util.ArrayList<>();
        if (root.getClass().getSimpleName().equals(simpleName)) found.add(root);
        if (root instanceof Group)
            for (Actor child : ((Group) root).getChildren()) found.addAll(all(child, simpleName));
        return found;
    }

    private static Actor actor(Actor root, String simpleName) {
        List<Actor> found = all(root, simpleName);
        // Null when nothing matches.
        return found.isEmpty() ? null : found.get(0);
    }

    private static Label label(String text) {
        List<Label> labels = GameHost.visible(Label.class, l -> l.getText().toString().equals(text));
        if (labels.isEmpty()) throw new AssertionError("no label '" + text + "':\n" + GameHost.describe());
        // When several visible labels share the text, the last match is taken.
        return labels.get(labels.size() - 1);
    }

    private static String sorted(String letters) {
        // Uppercased before sorting, so letters that differ only in case compare equal.
        char[] chars = letters.toUpperCase().toCharArray();
        Arrays.sort(chars);
        return new String(chars);
    }
}
