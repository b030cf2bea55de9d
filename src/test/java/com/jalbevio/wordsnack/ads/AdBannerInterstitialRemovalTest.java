/*
 * Drives the ad side of the game from inside a running game screen. startGame sets consent and a
 * level during the splash screen. Each test then checks AdManager's answers against what is laid
 * out on screen. Layout is checked through the banner strip, found by class name, and the footer
 * above it. Removing ads is expected to bring both the strip height and the footer's y to zero,
 * while the rewarded video stays available.
 */
package com.jalbevio.wordsnack.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.jalbevio.commons.privacy.ConsentStatus;
import com.jalbevio.commons.privacy.PrivacyManager;
import com.jalbevio.commons.privacy.PrivacyProperty;
import com.jalbevio.wordsnack.GameHost;
import com.jalbevio.wordsnack.scene.dialogs.AdOptionsDialog;
import com.jalbevio.wordsnack.screens.SplashScreen;
import com.jalbevio.wordsnack.screens.game.GameFooter;
import com.jalbevio.wordsnack.screens.game.GameScreen;
import com.jalbevio.wordsnack.status.PlayerStatus;
import com.jalbevio.wordsnack.status.Settings;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robovm.pods.ads.AdsNetwork;

/**
 * J26 ads: the banner strip under the game, interstitials after the levels RemoteConfig's
 * frequencies name, the ad options prompt when interstitials begin, and ad removal turning all of
 * it off while the rewarded video stays.
 */
@RunWith(RobolectricTestRunner.class)
public class AdBannerInterstitialRemovalTest {

    @Test
    public void bannerStripHoldsTheBannerAndTheGameSitsAboveIt() {
        startGame(3);

        assertTrue(AdManager.getInstance().isNetworkInitialized(AdsNetwork.AdMob));
        float banner = AdManager.getInstance().getBannerHeight();
        // The banner is 50 units scaled by screen density, so a density of 2 gives 100 pixels.
        assertEquals(50 * Gdx.graphics.getDensity(), banner, 0.01f);
        assertEquals(banner, bannerStrip().getHeight(), 0.01f);
        // In scene2d y grows upward, so a footer at y equal to the strip height sits directly on
        // top of the strip.
        assertEquals(banner, footer().getY(), 0.01f);
    }

    @Test
    public void interstitialsFollowTheLevelFrequencies() {
        startGame(3);

        // Levels are checked in increasing order and the whole list must match, so any extra or
        // missing interstitial level fails.
        List<Integer> levels = new ArrayList<>();
        for (int level = 1; level <= 24; level++)
            if (AdManager.getInstance().shouldShowInterstitial(level)) levels.add(level);

        // RemoteConfig's {7, 3, 15, 2, 20, 1}: every third level from 7, every second from 15, then each
        assertEquals(List.of(7, 10, 13, 15, 17, 19, 20, 21, 22, 23, 24), levels);
    }

    @Test
    public void adOptionsAreAskedOnceWhenInterstitialsBegin() {
        // Level 8 comes after 7, the first level in the frequency list, so the ad options dialog
        // is expected as soon as the game screen opens.
        GameHost host = startGame(8);
        assertTrue(GameHost.describe(), GameHost.dialog() instanceof AdOptionsDialog);

        // The button is looked up by the text the privacy manager gives for personalized ads.
        host.tap(GameHost.button(PrivacyManager.getInstance().getPrivacyProperty(PrivacyProperty.ADS_PERSONALIZED_ADS))).seconds(0.5f);

        assertTrue(Settings.getInstance().hasShowedAdOptionsDialog());
        // Once the dialog has been answered, it must not be offered again at the next level.
        assertFalse(AdManager.getInstance().shouldAskToRemoveAds(9));
        assertTrue(AdManager.getInstance().areAdsOn());
    }

    @Test
    public void removingAdsTurnsEveryAdOffButTheRewardedVideo() {
        GameHost host = startGame(8);

        AdManager.getInstance().removeAds();
        // Half a second lets the layout react to the removal before it is measured.
        host.seconds(0.5f);

        assertFalse(AdManager.getInstance().areAdsOn());
        assertEquals(0f, AdManager.getInstance().getBannerHeight(), 0f);
        assertEquals(0f, bannerStrip().getHeight(), 0f);
        assertEquals(0f, footer().getY(), 0f);
        // Level 20 is on the interstitial list above, yet after removal it gets no interstitial.
        assertFalse(AdManager.getInstance().shouldShowInterstitial(20));
        assertFalse(AdManager.getInstance().shouldAskToRemoveAds(20));
        // The one-element array lets the callback write a result. That result is read only after
        // two frames have passed.
        boolean[] video = new boolean[1];
        AdManager.getInstance().isRewardedVideoAvailable(available -> video[0] = available);
        host.frames(2);
        assertTrue(video[0]);
    }

    /** A returning player with consent at the given level, set while the splash screen loads. */
    private static GameHost startGame(int level) {
        GameHost host = GameHost.launch();
        // One frame puts the splash screen up. The state set next is in place before the game
        // screen opens, so no relaunch is needed.
        host.frames(1);
        assertTrue(GameHost.screen() instanceof SplashScreen);
        PrivacyManager.getInstance().setConsentStatus(ConsentStatus.PERSONALIZED_ADS);
        Settings.getInstance().setGameStarted();
        PlayerStatus.getInstance().getLevelProgress().setLevel(level);
        return host.framesUntil(() -> GameHost.screen() instanceof GameScreen, 3000).seconds(1.5f);
    }

    private static Actor bannerStrip() {
        // The strip is matched by its simple class name. get(0) takes the first visible match and
        // fails if there is none.
        return GameHost.visible(Actor.class, a -> a.getClass().getSimpleName().equals("BannerSection")).get(0);
    }

    private static GameFooter footer() {
        return GameHost.visible(GameFooter.class, f -> true).get(0);
    }
}
