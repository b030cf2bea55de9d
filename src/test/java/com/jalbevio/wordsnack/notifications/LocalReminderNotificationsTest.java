/*
 * Checks the local reminders that are scheduled when the game is paused. Both tests first run the
 * app once to store consent, a started game and level 3. They then launch it again into the game
 * screen and turn notifications on. Pausing then schedules four alarms; resuming cancels them.
 * Firing one alarm posts a reminder on the "app" channel, and launching with that reminder's
 * notification id opens the daily bonus dialog.
 */
package com.jalbevio.wordsnack.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.jalbevio.commons.privacy.ConsentStatus;
import com.jalbevio.commons.privacy.PrivacyManager;
import com.jalbevio.commons.storage.StorageManager;
import com.jalbevio.wordsnack.AndroidLauncher;
import com.jalbevio.wordsnack.GameHost;
import com.jalbevio.wordsnack.nl.R;
import com.jalbevio.wordsnack.scene.dialogs.DailyBonusDialog;
import com.jalbevio.wordsnack.screens.StartScreen;
import com.jalbevio.wordsnack.screens.game.GameScreen;
import com.jalbevio.wordsnack.status.PlayerStatus;
import com.jalbevio.wordsnack.status.Settings;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/**
 * J22: leaving the game schedules reminder alarms; the alarm receiver posts the reminder, and
 * opening the app from it shows the daily bonus wheel.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalReminderNotificationsTest {

    @Test
    public void aReminderFromPausingShowsOnTheAppChannelAndItsTapOpensTheDailyBonus() {
        GameHost host = launchInGameWithNotificationsOn();
        // Pausing is what schedules the reminder alarms.
        host.pause();

        ShadowAlarmManager alarms = shadowOf(systemService(AlarmManager.class));
        // Fires the earliest scheduled alarm, as the system would when its time comes.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // Runs the work queued on the main looper, so the alarm's broadcast has posted its
        // notification before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager notifications = systemService(NotificationManager.class);
        assertEquals(1, shadowOf(notifications).size());
        Notification reminder = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("app", reminder.getChannelId());
        // A notification posted to a channel that does not exist is not shown, so the channel
        // itself must have been created.
        assertNotNull("the channel the reminder posts to exists", notifications.getNotificationChannel("app"));
        assertEquals(R.drawable.app_icon, reminder.getSmallIcon().getResId());
        // A content intent can carry several saved intents; the last of them is the one that
        // starts the app.
        Intent[] tap = shadowOf(reminder.contentIntent).getSavedIntents();
        Intent launch = tap[tap.length - 1];
        assertEquals(AndroidLauncher.class.getName(), launch.getComponent().getClassName());
        String notificationId = launch.getStringExtra("notification_id");
        // The id matches the "game1" to "game4" ids that the alarms carry.
        assertTrue(notificationId, notificationId.startsWith("game"));

        host.finish();
        // A fresh launch that carries the reminder's id must reach the game screen with the daily
        // bonus dialog open within 3000 frames.
        GameHost.launch("notification_id=" + notificationId)
                .framesUntil(() -> GameHost.screen() instanceof GameScreen && GameHost.dialog() instanceof DailyBonusDialog, 3000);
    }

    @Test
    public void everyReminderGetsItsOwnAlarmAndResumingCancelsThemAll() {
        GameHost host = launchInGameWithNotificationsOn();
        ShadowAlarmManager alarms = shadowOf(systemService(AlarmManager.class));
        host.pause();
        Set<String> ids = new HashSet<>();
        Set<String> messages = new HashSet<>();
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Each alarm's pending intent carries the reminder's id and message as extras.
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            ids.add(intent.getStringExtra("id"));
            messages.add(intent.getStringExtra("message"));
        }
        // Four alarms with four different ids and four different messages show that no reminder
        // replaced another.
        assertEquals(Set.of("game1", "game2", "game3", "game4"), ids);
        assertEquals(4, messages.size());

        host.resume();
        // Resuming removes every scheduled alarm.
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    /** A returning player with consent, back at level 3, who has notifications on. */
    private static GameHost launchInGameWithNotificationsOn() {
        // The first launch only stores state; the game screen is reached on the second launch.
        GameHost host = GameHost.launch();
        host.framesUntil(() -> GameHost.screen() instanceof StartScreen, 3000);
        PrivacyManager.getInstance().setConsentStatus(ConsentStatus.PERSONALIZED_ADS);
        Settings.getInstance().setGameStarted();
        // Level 3 is past the first level's tutorial.
        PlayerStatus.getInstance().getLevelProgress().setLevel(3);
        // the player goes on a moment: the game stores and flushes its data in the background
        host.framesUntil(() -> StorageManager.getInstance().get(Settings.class).isGameStarted()
                && StorageManager.getInstance().get(PlayerStatus.class).getLevelProgress().level() == 3, 600);
        // The first app is closed only after storage holds the new state, so the next launch reads
        // it back.
        host.finish();

        host = GameHost.launch();
        // With a started game the app goes straight to the game screen; the extra second lets it
        // settle.
        host.framesUntil(() -> GameHost.screen() instanceof GameScreen, 3000).seconds(1);
        // Turned on after launch, so the pause that follows schedules the reminders.
        Settings.getInstance().setNotificationsOn(true);
        return host;
    }

    private static <T> T systemService(Class<T> type) {
        // Looks up a service of the Robolectric application by its class.
        return RuntimeEnvironment.getApplication().getSystemService(type);
    }

}
