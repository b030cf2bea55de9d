package com.jalbevio.wordsnack.scene.dialogs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.jalbevio.commons.privacy.ConsentStatus;
import com.jalbevio.commons.privacy.PrivacyManager;
import com.jalbevio.commons.scene.Label;
import com.jalbevio.commons.storage.StorageManager;
import com.jalbevio.wordsnack.GameHost;
import com.jalbevio.wordsnack.localization.L;
import com.jalbevio.wordsnack.screens.StartScreen;
import com.jalbevio.wordsnack.screens.game.GameScreen;
import com.jalbevio.wordsnack.status.PlayerStatus;
import com.jalbevio.wordsnack.status.Settings;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J20: the tutorial opens by itself a second into level 1 (welcome) and level 4 (hints), once each. */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

    @Test
    public void levelOneWelcomesThePlayerOnce() {
        GameHost host = startAt(1);
        assertTrue(GameHost.describe(), GameHost.dialog() instanceof TutorialDialog);
        assertTrue(GameHost.describe(), shows("game.tutorial.intro.title"));
        host.key(KeyEvent.KEYCODE_BACK).seconds(1);
        assertNull(GameHost.dialog());

        relaunch(host, () -> stored(Settings.class).hasShowedTutorial(true));
        assertNull(GameHost.describe(), GameHost.dialog());
    }

    @Test
    public void levelFourExplainsTheHintsOnce() {
        GameHost host = startAt(4);
        assertTrue(GameHost.describe(), GameHost.dialog() instanceof TutorialDialog);
        assertTrue(GameHost.describe(), shows("game.tutorial.page3.title"));
        assertFalse(shows("game.tutorial.intro.title"));
        host.key(KeyEvent.KEYCODE_BACK).seconds(1);
        assertNull(GameHost.dialog());

        relaunch(host, () -> stored(Settings.class).hasShowedTutorial(false));
        assertNull(GameHost.describe(), GameHost.dialog());
    }

    private static boolean shows(String key) {
        return !GameHost.visible(Label.class, label -> label.getText().toString().equalsIgnoreCase(L.loc(key))).isEmpty();
    }

    // ---- helpers: start with consent given (LaunchTest's pattern), close and start again, swipe

    /** A player who has given consent and started the game before comes back at the given level. */
    private static GameHost startAt(int level) {
        GameHost host = GameHost.launch();
        host.framesUntil(() -> GameHost.screen() instanceof StartScreen, 3000);
        PrivacyManager.getInstance().setConsentStatus(ConsentStatus.PERSONALIZED_ADS);
        Settings.getInstance().setGameStarted();
        PlayerStatus.getInstance().getLevelProgress().setLevel(level);
        return relaunch(host, () -> stored(Settings.class).isGameStarted()
                && stored(PlayerStatus.class).getLevelProgress().level() == level);
    }

    /** Once the game has stored and flushed what the player did, the player closes the app and starts it again. */
    private static GameHost relaunch(GameHost host, BooleanSupplier saved) {
        host.framesUntil(saved, 600).finish();
        return GameHost.launch().framesUntil(() -> GameHost.screen() instanceof GameScreen, 3000).seconds(1.5f);
    }

    /** What the game has stored, read back as a relaunched game reads it. */
    private static <T> T stored(Class<T> type) {
        return StorageManager.getInstance().get(type);
    }
}
