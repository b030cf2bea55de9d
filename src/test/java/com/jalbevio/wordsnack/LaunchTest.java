/*
 * Three Robolectric tests launch the game through GameHost and check where it lands. A fresh
 * launch goes from the splash screen to the start screen with a Play button. A launch after
 * consent, the started flag and level 3 were stored, followed by closing the app, lands on the
 * game screen at level 3 with that level's letters. Launch extras that ask for superuser, debug
 * and ads debug modes leave all three off.
 */
package com.jalbevio.wordsnack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalbevio.commons.privacy.ConsentStatus;
import com.jalbevio.commons.privacy.PrivacyManager;
import com.jalbevio.commons.storage.StorageManager;
import com.jalbevio.commons.util.Debug;
import com.jalbevio.wordsnack.level.LevelManager;
import com.jalbevio.wordsnack.screens.SplashScreen;
import com.jalbevio.wordsnack.screens.StartScreen;
import com.jalbevio.wordsnack.screens.game.GameScreen;
import com.jalbevio.wordsnack.status.PlayerStatus;
import com.jalbevio.wordsnack.status.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robovm.pods.ads.AdsManager;

/** J1: system splash, splash screen, then the start screen or the game screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void firstRunLoadsTheAssetsAndShowsTheStartScreen() {
        GameHost host = GameHost.launch();
        host.frames(1);
        // After a single frame the splash screen is active; asset loading runs on other threads,
        // so framesUntil also gives it real time.
        assertTrue(GameHost.screen() instanceof SplashScreen);
        host.framesUntil(() -> !(GameHost.screen() instanceof SplashScreen), 3000).seconds(1);
        assertTrue(GameHost.describe(), GameHost.screen() instanceof StartScreen);
        // button throws an AssertionError carrying describe() when no reachable Play button shows,
        // so this lookup is the check.
        GameHost.button("Play");
    }

    @Test
    public void returningPlayerWithConsentLandsOnTheGameAtTheStoredLevel() {
        GameHost host = GameHost.launch();
        host.framesUntil(() -> GameHost.screen() instanceof StartScreen, 3000);
        PrivacyManager.getInstance().setConsentStatus(ConsentStatus.PERSONALIZED_ADS);
        Settings.getInstance().setGameStarted();
        PlayerStatus.getInstance().getLevelProgress().setLevel(3);
        // the player goes on a moment: the game stores and flushes its data in the background
        host.framesUntil(() -> StorageManager.getInstance().get(Settings.class).isGameStarted()
                && StorageManager.getInstance().get(PlayerStatus.class).getLevelProgress().level() == 3, 600);
        // finish pauses, stops and destroys the activity, so the second launch starts from what
        // was flushed.
        host.finish();

        host = GameHost.launch();
        host.framesUntil(() -> GameHost.screen() instanceof GameScreen, 3000).seconds(1);
        assertEquals(3, PlayerStatus.getInstance().getLevelProgress().level());
        String letters = LevelManager.getInstance().getLevelData(3).getCharacters();
        // Both sides are upper-cased and sorted, so a shuffled letter order in the progress still
        // matches the level's letters.
        assertEquals(sorted(letters), sorted(PlayerStatus.getInstance().getLevelProgress().getCharacters()));
    }

    /** This build is not debuggable: another app's launch extras turn on no superuser or debug mode. */
    @Test
    public void debugExtrasOfALaunchCountOnlyInADebuggableBuild() {
        GameHost.launch("su=true", "debug=true", "debug_ads=true").framesUntil(() -> GameHost.screen() instanceof StartScreen, 3000);
        assertFalse(Debug.isSuperUser());
        assertFalse(Debug.isDebugMode());
        assertFalse(AdsManager.getInstance().getSettings().isDebug());
    }

    /**
     * For example, "tea" becomes "AET".
     */
    private static String sorted(String letters) {
        char[] chars = letters.toUpperCase().toCharArray();
        java.util.Arrays.sort(chars);
        return new String(chars);
    }
}
