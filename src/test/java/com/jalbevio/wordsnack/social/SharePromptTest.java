/*
 * Checks the share dialog from two starting points. startPastPromptsAt(15) waits for the dialog to
 * open by itself. startGame prepares a level 3 player who has just shared, then opens the dialog
 * directly. Each test taps the share button and then reads credits, the open dialog, RewardStatus
 * share times and the activity Robolectric recorded as started.
 */
package com.jalbevio.wordsnack.social;

import static com.jalbevio.wordsnack.Player.startPastPromptsAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jalbevio.commons.privacy.ConsentStatus;
import com.jalbevio.commons.privacy.PrivacyManager;
import com.jalbevio.commons.scene.Label;
import com.jalbevio.commons.scene.dialogs.DialogManager;
import com.jalbevio.wordsnack.GameHost;
import com.jalbevio.wordsnack.billing.Earnable;
import com.jalbevio.wordsnack.scene.dialogs.ShareDialog;
import com.jalbevio.wordsnack.screens.SplashScreen;
import com.jalbevio.wordsnack.screens.game.GameScreen;
import com.jalbevio.wordsnack.status.PlayerStatus;
import com.jalbevio.wordsnack.status.RewardStatus;
import com.jalbevio.wordsnack.status.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robovm.pods.mobile.SocialNetwork;

/**
 * J16 share prompt: the share dialog, which opens at level 15 for a player with fewer than 500
 * coins, shares on Facebook, pays the share reward, and starts the wait before the next
 * incentivized share.
 */
@RunWith(RobolectricTestRunner.class)
public class SharePromptTest {

    @Test
    public void shareDialogAtLevel15SharesOnFacebookAndPays() {
        // Waits up to 300 frames for the share dialog, then half a second so the dialog can take
        // taps.
        GameHost host = startPastPromptsAt(15).framesUntil(() -> GameHost.dialog() instanceof ShareDialog, 300).seconds(0.5f);
        int credits = PlayerStatus.getInstance().getAvailableCredits();
        assertTrue("fewer than 500 coins", credits < 500);

        // The button is found by its visible label.
        host.tap(GameHost.button("Share on Facebook")).seconds(0.5f);

        assertEquals(credits + Earnable.Share.getReward(), PlayerStatus.getInstance().getAvailableCredits());
        assertNull(GameHost.describe(), GameHost.dialog());
        // The share is recorded, so another share to the same network is refused until the wait
        // ends.
        assertFalse(RewardStatus.getInstance().getShareTimes().canShare(SocialNetwork.Facebook));
        // Robolectric's shadow returns the activity the tap started. It must be a send intent
        // aimed at the network's app package.
        Intent share = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.facebook.katana", share.getPackage());
    }

    @Test
    public void shareWithinTheWaitIsRefusedAndPaysNothing() {
        GameHost host = startGame();
        int credits = PlayerStatus.getInstance().getAvailableCredits();

        host.tap(GameHost.button("Share on Facebook"));
        // Waits up to 300 frames for the refusal label. The dialog stays open and no reward is
        // paid.
        host.framesUntil(() -> !GameHost.visible(Label.class, l -> l.getText().toString()
                .equalsIgnoreCase("You cannot share right now. Please try again later.")).isEmpty(), 300);

        assertEquals(credits, PlayerStatus.getInstance().getAvailableCredits());
        assertTrue(GameHost.dialog() instanceof ShareDialog);
        // No activity was started, so the shadow returns null.
        assertNull(shadowOf(host.activity).getNextStartedActivity());
    }

    /** A returning player with consent at level 3 who shared just now gets the share dialog, opened as askShare does. */
    private static GameHost startGame() {
        GameHost host = GameHost.launch();
        // One frame brings up the splash screen. The state below is set while the splash shows,
        // before the game screen loads.
        host.frames(1);
        assertTrue(GameHost.screen() instanceof SplashScreen);
        PrivacyManager.getInstance().setConsentStatus(ConsentStatus.PERSONALIZED_ADS);
        Settings.getInstance().setGameStarted();
        PlayerStatus.getInstance().getLevelProgress().setLevel(3);
        // Recording a share now starts the wait, so the dialog's share is refused.
        RewardStatus.getInstance().getShareTimes().share(SocialNetwork.Facebook);
        // Waits up to 3000 frames for the game screen, then 1.5 seconds before opening the dialog.
        host.framesUntil(() -> GameHost.screen() instanceof GameScreen, 3000).seconds(1.5f);
        DialogManager.getInstance().showDialog(ShareDialog.class);
        return host.seconds(0.5f);
    }
}
