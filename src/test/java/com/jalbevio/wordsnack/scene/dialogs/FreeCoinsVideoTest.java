/*
 * Drives the game from the splash screen into the shop's free coins dialog and checks what the
 * rewarded video pays and where its daily limit stops it. openFreeCoins sets consent, the start
 * flag and level 3 on the singletons while the splash screen is still up, then walks through the
 * game screen and the shop. watchVideo taps the reward button. Both tests read credits and watch
 * counts from PlayerStatus and RewardStatus before and after the taps, so they compare changes
 * rather than fixed balances.
 */
package com.jalbevio.wordsnack.scene.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.jalbevio.commons.privacy.ConsentStatus;
import com.jalbevio.commons.privacy.PrivacyManager;
import com.jalbevio.commons.scene.Label;
import com.jalbevio.wordsnack.GameHost;
import com.jalbevio.wordsnack.RemoteConfig;
import com.jalbevio.wordsnack.billing.Earnable;
import com.jalbevio.wordsnack.screens.SplashScreen;
import com.jalbevio.wordsnack.screens.game.GameScreen;
import com.jalbevio.wordsnack.status.PlayerStatus;
import com.jalbevio.wordsnack.status.RewardStatus;
import com.jalbevio.wordsnack.status.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J15 free coins (issue 10): the shop leads to the free coins dialog, whose rewarded video through
 * the ad stand-in pays its reward once per video, until the daily maximum stops it.
 */
@RunWith(RobolectricTestRunner.class)
public class FreeCoinsVideoTest {

    @Test
    public void videoFromTheShopsFreeCoinsPaysItsRewardOnce() {
        GameHost host = openFreeCoins();
        // This balance is the baseline, and exactly one reward is expected on top of it: a
        // baseline of 100 with a reward of 20 must give 120.
        int credits = PlayerStatus.getInstance().getAvailableCredits();

        watchVideo(host);

        assertEquals(credits + Earnable.Video.getReward(), PlayerStatus.getInstance().getAvailableCredits());
        assertEquals(1, RewardStatus.getInstance().getTodaysVideoWatches());
        // The dialog stays open after the payout, so further videos can be watched without
        // reopening the shop.
        assertTrue(GameHost.describe(), GameHost.dialog() instanceof FreeCoinsDialog);
    }

    @Test
    public void dailyMaximumStopsTheVideo() {
        GameHost host = openFreeCoins();
        int max = RemoteConfig.getInstance().getMaxVideoWatchesPerDay();
        // This uses up the day's allowance from remote config, and credits are read afterwards.
        // The next check therefore sees only what the extra video would add.
        for (int i = 0; i < max; i++) watchVideo(host);
        int credits = PlayerStatus.getInstance().getAvailableCredits();

        watchVideo(host);
        // The limit message repeats the maximum read from remote config, so it is built from the
        // same value.
        host.framesUntil(() -> shows("You can watch " + max + " videos a day. Come back tomorrow!"), 600);

        // Past the maximum, neither the balance nor the watch count moves: with a maximum of 5,
        // the count stays 5 after the sixth tap.
        assertEquals(credits, PlayerStatus.getInstance().getAvailableCredits());
        assertEquals(max, RewardStatus.getInstance().getTodaysVideoWatches());
    }

    /** A returning player with consent at level 3 opens the shop, then its free coins. */
    private static GameHost openFreeCoins() {
        GameHost host = GameHost.launch();
        host.frames(1);
        assertTrue(GameHost.screen() instanceof SplashScreen);
        // The returning-player state is set while the splash screen is showing, as the assertion
        // just above ensures.
        PrivacyManager.getInstance().setConsentStatus(ConsentStatus.PERSONALIZED_ADS);
        Settings.getInstance().setGameStarted();
        PlayerStatus.getInstance().getLevelProgress().setLevel(3);
        host.framesUntil(() -> GameHost.screen() instanceof GameScreen, 3000).seconds(1.5f);
        // The shop entry is found by the simple class name of a visible actor, and the first match
        // is tapped.
        host.tap(GameHost.visible(Actor.class, a -> a.getClass().getSimpleName().equals("ShopSection")).get(0)).seconds(0.5f);
        host.tap(GameHost.button("Free")).seconds(0.5f);
        assertTrue(GameHost.describe(), GameHost.dialog() instanceof FreeCoinsDialog);
        return host;
    }

    private static void watchVideo(GameHost host) {
        // The button text is "+" followed by the reward from Earnable, so a changed reward value
        // still finds it.
        host.tap(GameHost.button("+" + Earnable.Video.getReward())).seconds(0.5f);
    }

    private static boolean shows(String text) {
        // Matches the whole label text without regard to case, and is true when at least one
        // visible label matches.
        return !GameHost.visible(Label.class, l -> l.getText().toString().equalsIgnoreCase(text)).isEmpty();
    }
}
