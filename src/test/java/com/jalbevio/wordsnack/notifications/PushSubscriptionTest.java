/*
 * Checks how push messaging follows consent and the notifications setting. Each test first clears
 * the "default" topic. Then launchWithConsent runs the app once, stores consent with notifications
 * off, and starts it again. The first test taps the Notifications row of the settings dialog twice
 * and reads the subscribed topics each time through reflection on FirebaseMessaging. The second
 * shows that a first start with consent subscribes by itself. The third hands the messaging
 * service a new token and reads it back from the player's user document on the server.
 */
package com.jalbevio.wordsnack.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Source;
import com.google.firebase.messaging.FirebaseMessaging;
import com.jalbevio.commons.account.AuthenticationData;
import com.jalbevio.commons.notifications.CommonsMessagingService;
import com.jalbevio.commons.privacy.ConsentStatus;
import com.jalbevio.commons.privacy.PrivacyManager;
import com.jalbevio.commons.scene.Label;
import com.jalbevio.commons.storage.StorageManager;
import com.jalbevio.wordsnack.GameHost;
import com.jalbevio.wordsnack.scene.dialogs.SettingsDialog;
import com.jalbevio.wordsnack.screens.StartScreen;
import com.jalbevio.wordsnack.screens.game.GameScreen;
import com.jalbevio.wordsnack.status.PlayerStatus;
import com.jalbevio.wordsnack.status.Settings;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J23: the notifications setting subscribes the device to the push topic "default" (and turns the
 * reminders on), and a new push token is stored on the player's account in the cloud.
 */
@RunWith(RobolectricTestRunner.class)
public class PushSubscriptionTest {

    @Test
    public void theSettingsSwitchSubscribesToTheDefaultTopicAndUnsubscribesAgain() {
        // Clears any subscription left over, so each test starts as a new install would.
        FirebaseMessaging.getInstance().unsubscribeFromTopic("default"); // a new install
        GameHost host = launchWithConsent(true);
        host.framesUntil(() -> GameHost.screen() instanceof GameScreen, 3000).seconds(1);
        // launchWithConsent stored notifications off, and the relaunch keeps them off.
        assertFalse(Settings.getInstance().areNotificationsOn());

        // The settings entry is found by its class's simple name, then tapped.
        host.tap(GameHost.visible(Actor.class, a -> a.getClass().getSimpleName().equals("SettingsSection")).get(0)).seconds(1);
        assertTrue(GameHost.describe(), GameHost.dialog() instanceof SettingsDialog);

        tapRow(host, "Notifications");
        // One tap both subscribes the device to "default" and turns the setting on.
        assertTrue(subscribedTopics().contains("default"));
        assertTrue(Settings.getInstance().areNotificationsOn());

        tapRow(host, "Notifications");
        assertFalse(subscribedTopics().contains("default"));
        assertFalse(Settings.getInstance().areNotificationsOn());
        // Turning notifications off also leaves no reminder alarm scheduled.
        assertEquals("the reminders are cancelled", 0, shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class)).getScheduledAlarms().size());
    }

    @Test
    public void theFirstStartWithConsentTurnsPushOn() {
        FirebaseMessaging.getInstance().unsubscribeFromTopic("default");
        // With no started game the relaunch stops at the start screen, where the first start with
        // consent takes place.
        GameHost host = launchWithConsent(false);
        host.framesUntil(() -> GameHost.screen() instanceof StartScreen, 3000).seconds(1);

        assertTrue(subscribedTopics().contains("default"));
        assertTrue(Settings.getInstance().areNotificationsOn());
    }

    @Test
    public void aNewPushTokenIsSavedToThePlayersAccount() {
        GameHost host = launchWithConsent(true);
        host.framesUntil(() -> GameHost.screen() instanceof GameScreen, 3000).seconds(1);
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The signed-in user's uid is the id the account data keeps, so the token lands in that
        // user's document.
        assertEquals(uid, AuthenticationData.getInstance().getUserId());

        // Creates the service and calls onNewToken directly, as the messaging library does when it
        // issues a new token.
        Robolectric.setupService(CommonsMessagingService.class).onNewToken("push-token-1");
        // Two frames let the new token be written to the account.
        host.frames(2);

        // Read from the server, not the local cache, so the test sees what was actually written.
        DocumentSnapshot user = FirebaseFirestore.getInstance().document("users/" + uid).get(Source.SERVER).getResult();
        assertEquals("push-token-1", user.getString("notificationToken"));
    }

    /** Consent is given on the first run; the app is then started again. */
    private static GameHost launchWithConsent(boolean gameStarted) {
        GameHost host = GameHost.launch();
        host.framesUntil(() -> GameHost.screen() instanceof StartScreen, 3000);
        // Consent is given on this first run and stored along with the other settings.
        PrivacyManager.getInstance().setConsentStatus(ConsentStatus.PERSONALIZED_ADS);
        if (gameStarted) {
            Settings.getInstance().setGameStarted();
            PlayerStatus.getInstance().getLevelProgress().setLevel(3); // past the first level's tutorial
        }
        // Off here, so any later subscription comes from the relaunch or a tap, not from this
        // first run.
        Settings.getInstance().setNotificationsOn(false);
        // the player goes on a moment: the game stores and flushes its data in the background
        host.framesUntil(() -> {
            // Nothing may be stored yet before the first flush, hence the null check.
            Settings stored = StorageManager.getInstance().get(Settings.class);
            // The wait ends only once storage matches every value set above, and the level only
            // matters when a game was started.
            return stored != null && stored.isGameStarted() == gameStarted && !stored.areNotificationsOn()
                    && (!gameStarted || StorageManager.getInstance().get(PlayerStatus.class).getLevelProgress().level() == 3);
        }, 600);
        // Closed only after the flush, so the relaunch reads this state back.
        host.finish();
        return GameHost.launch();
    }

    private static void tapRow(GameHost host, String text) {
        List<Label> labels = GameHost.visible(Label.class, l -> l.getText().toString().equals(text));
        if (labels.isEmpty()) throw new AssertionError("no row '" + text + "':\n" + GameHost.describe());
        // The label sits inside the row, and the row is the part that takes the tap.
        host.tap(labels.get(0).getParent()).seconds(1);
    }

    /** The topics the messaging stand-in holds for this device. */
    @SuppressWarnings("unchecked")
    private static Set<String> subscribedTopics() {
        try {
            // Reads the private "topics" field of the FirebaseMessaging instance.
            Field topics = FirebaseMessaging.class.getDeclaredField("topics");
            topics.setAccessible(true);
            // Copied into a new set, so later subscription changes do not alter the result.
            return new HashSet<>((Set<String>) topics.get(FirebaseMessaging.getInstance()));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
