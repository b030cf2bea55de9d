/*
 * Manages push notifications through the shared notification manager, gated by the stored
 * notifications-on setting. Turning notifications on or off registers or unregisters the device,
 * and only a successful result saves the new setting and then schedules or cancels notifications.
 * Scheduling clears everything pending, then queues four game reminders in random order plus the
 * bonus reminder. A handler registered at start maps a tapped notification's id back to its kind
 * and queues a start action that may open the daily bonus dialog.
 */
package com.jalbevio.wordsnack.notifications;

import com.jalbevio.commons.events.EventManager;
import com.jalbevio.commons.localization.Localization;
import com.jalbevio.commons.notifications.NotificationManager;
import com.jalbevio.commons.notifications.NotificationRegistrationListener;
import com.jalbevio.commons.scene.dialogs.DialogManager;
import com.jalbevio.commons.util.Debug;
import com.jalbevio.wordsnack.localization.L;
import com.jalbevio.wordsnack.scene.dialogs.AlertDialog;
import com.jalbevio.wordsnack.scene.dialogs.DailyBonusDialog;
import com.jalbevio.wordsnack.status.RewardStatus;
import com.jalbevio.wordsnack.status.Settings;
import com.badlogic.gdx.utils.IntArray;

import java.util.Collections;

public final class PushNotifications {

  private static final float GAME_NOTIF_TIME = 233280f;

  public static boolean areNotificationsOn() {
    return Settings.getInstance().areNotificationsOn();
  }

  public static void askForNotifications() {
    // The asked flag is stored before the dialog opens, so the prompt appears at most once, even
    // if the user answers no.
    if(!areNotificationsOn() && !Settings.getInstance().hasAskedForNotifications()) {
      Settings.getInstance().setAskedForNotifications();
      AlertDialog.show(L.loc("dialog.notification.enable.title"), L.loc("dialog.notification.enable.message"),
        L.loc("dialog.no"), null, L.loc("dialog.yes"), () -> setNotificationsOn(true));
    }
  }

  public static void cancelAllNotifications() {
    NotificationManager.getInstance().cancelAllNotifications();
  }

  public static void cancelNotification(PushNotification type) {
    NotificationManager.getInstance().cancelNotification(type.id);
  }

  public static void registerNotificationHandler() {
    NotificationManager.getInstance().setNotificationHandler(notificationId -> {
      PushNotification type = PushNotification.findById(notificationId);
      // Numbered ids built in scheduleNotification, such as "game3", match by their prefix; ids
      // that match no type are ignored here.
      if(type == null)
        return;

      Runnable startEvent = null;
      // GAME has no break, so it falls through into BONUS, and both kinds queue the same bonus
      // check; any other kind reaches default with startEvent still null.
      switch(type) {
        case GAME: {
        }
        case BONUS: {
          startEvent = () -> {
            // In debug mode the dialog opens even when the bonus is not ready.
            if(Debug.isDebugMode() ||
              RewardStatus.getInstance().getBonus().isBonusReady())
              DialogManager.getInstance().showDialog(DailyBonusDialog.class);
          };
        }
        default: {
        }
      }

      EventManager.getInstance().registerStartAction(startEvent);
    });
  }

  public static void scheduleNotification(PushNotification type, int notifId, float duration) {
    if(areNotificationsOn()) {
      // The text key and the id share the numbered suffix: GAME with notifId 3 reads the text
      // "notification.game3" and schedules under the id "game3".
      String msg = L.loc(String.format("notification.%s%d", type.id, notifId));
      NotificationManager.getInstance().scheduleNotification(type.id + notifId, L.loc("app.name"), msg, duration);
    }
  }

  public static void scheduleNotifications() {
    // Nothing is scheduled until localization is set up, because every message text is looked up
    // through it.
    if(Localization.getInstance().isSetup()) {
      // Pending notifications are cleared first, so repeated calls replace the reminders instead
      // of adding to them.
      cancelAllNotifications();

      IntArray notifIds = new IntArray();
      notifIds.add(1, 2, 3, 4);

      // Shuffling changes which message comes first on each call; the delays below stay fixed.
      notifIds.shuffle();

      // The delay grows with position: the first id gets GAME_NOTIF_TIME times 1 and the fourth
      // gets GAME_NOTIF_TIME times 4, so the reminders are spaced evenly.
      for(int i = 0; i < notifIds.size; ++i)
        scheduleNotification(PushNotification.GAME, notifIds.get(i), GAME_NOTIF_TIME * (i + 1));

      RewardStatus.getInstance().getBonus().scheduleBonusNotification();
    }
  }

  public static void setNotificationsOn(boolean notificationsOn) {
    // Only acts when the requested state differs from the stored one, and the stored setting
    // changes only in onSuccess; cancel and error leave it untouched.
    if(notificationsOn && !Settings.getInstance().areNotificationsOn())
      NotificationManager.getInstance().registerDevice(Collections.singletonList("default"),
        new NotificationRegistrationListener() {
          @Override
          public void onSuccess() {
            Settings.getInstance().setNotificationsOn(true);
            scheduleNotifications();
          }

          @Override
          public void onCancel() {
          }

          @Override
          public void onError() {
          }
        });
    else if(!notificationsOn && Settings.getInstance().areNotificationsOn())
      NotificationManager.getInstance().unregisterDevice(new NotificationRegistrationListener() {
        @Override
        public void onSuccess() {
          Settings.getInstance().setNotificationsOn(false);
          cancelAllNotifications();
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onError() {
        }
      });
  }

}
