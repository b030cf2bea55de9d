package com.jalbevio.wordsnack.scene.dialogs;

import static com.jalbevio.wordsnack.Player.startPastPromptsAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jalbevio.wordsnack.GameHost;
import com.jalbevio.wordsnack.RemoteConfigTemplate;
import com.jalbevio.wordsnack.billing.Earnable;
import com.jalbevio.wordsnack.status.PlayerStatus;
import com.jalbevio.wordsnack.status.RewardStatus;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J17 rate the app: at level 14 the rate prompt opens the app's Play Store page, and the rate reward
 * is paid once, when the player comes back, where Remote Config offers it for the app's language.
 */
@RunWith(RobolectricTestRunner.class)
public class RateAppTest {

    @Rule
    public RemoteConfigTemplate remoteConfig = new RemoteConfigTemplate();

    @Test
    public void promptAtLevel14OpensTheStoreAndPaysOnReturnOnce() throws Exception {
        // The value is a JSON array held in a string, hence the double escaping; only the listed
        // language loses the reward, and the app's language is not listed.
        remoteConfig.publish("{\"noRateReward\": \"[\\\"da\\\"]\"}");
        GameHost host = startPastPromptsAt(14);
        assertTrue(GameHost.describe(), GameHost.dialog() instanceof RateDialog);
        int credits = PlayerStatus.getInstance().getAvailableCredits();

        host.tap(GameHost.button("Rate")).seconds(0.5f);

        Intent store = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.jalbevio.wordsnack.nl", store.getDataString());
        assertTrue(RewardStatus.getInstance().hasRatedApp());
        // Rating alone pays nothing; the reward waits until the player returns.
        assertEquals(credits, PlayerStatus.getInstance().getAvailableCredits());

        leaveAndComeBack(host);
        assertEquals(credits + Earnable.Rate.getReward(), PlayerStatus.getInstance().getAvailableCredits());

        // A second return pays nothing more, so the reward is paid only once.
        leaveAndComeBack(host);
        assertEquals(credits + Earnable.Rate.getReward(), PlayerStatus.getInstance().getAvailableCredits());
    }

    /** The player leaves the app and comes back. */
    private static void leaveAndComeBack(GameHost host) {
        // Half a second after resuming lets the return's reward be paid.
        host.pause().resume().seconds(0.5f);
    }
}
