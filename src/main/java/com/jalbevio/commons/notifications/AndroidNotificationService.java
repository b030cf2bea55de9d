/*
 * Shows local notifications on Android by setting AlarmManager alarms that broadcast an intent.
 * The intent's action is made from the package name plus ".action.DISPLAY_NOTIFICATION" and it
 * carries id, title and message extras for a receiver to turn into a notification. Cancelling
 * rebuilds an intent that matches and hands it to the same alarm manager. Device registration
 * subscribes to Firebase topics and remembers them so unregistering can drop the same list. Both
 * the activity and the alarm manager come from setActivity, which the constructor calls with the
 * launch activity.
 */
package com.jalbevio.commons.notifications;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.jalbevio.commons.AppConfig;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.robovm.pods.android.ActivityConfigurable;
import org.robovm.pods.android.AndroidConfig;

class AndroidNotificationService implements NotificationService, ActivityConfigurable {

    private Activity activity;
    private AlarmManager alarmManager;
    private List<String> channels;
    /**
     * Ids scheduled through this instance since it was created; cancelAllNotifications relies on
     * it to reach the per-id alarms.
     */
    private final Set<String> scheduledIds = new HashSet<>();

    public AndroidNotificationService() {
        setActivity(AndroidConfig.getLaunchActivity());
    }

    /**
     * With update set, an existing matching pending intent is kept and given the new extras;
     * otherwise it is cancelled and recreated. On API 23 and later, FLAG_IMMUTABLE is added, so
     * for example update=true on API 30 gives FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE.
     */
    private int getPendingIntentFlags(boolean update) {
        int flags = 0;
        if (update) {
            flags |= PendingIntent.FLAG_UPDATE_CURRENT;
        } else {
            flags |= PendingIntent.FLAG_CANCEL_CURRENT;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return flags;
    }

    @Override
    public void cancelAllNotifications() {
        String action = AppConfig.getInstance().getPackageName() + ".action.DISPLAY_NOTIFICATION";
        Intent intent = new Intent(action);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // Each remembered id is cancelled first, because the alarms are keyed by the id's hash and
        // not by a shared request code.
        for (String id : scheduledIds) cancelNotification(id);
        try {
            // Matching ignores extras, so with the same action, category and request code 100 this
            // matches any display alarm scheduled under request code 100.
            PendingIntent sender = PendingIntent.getBroadcast(activity, 100, intent, getPendingIntentFlags(false));
            alarmManager.cancel(sender);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void cancelNotification(String id) {
        String action = AppConfig.getInstance().getPackageName() + ".action.DISPLAY_NOTIFICATION";
        Intent intent = new Intent(action);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("id", id);

        try {
            // Extras take no part in intent matching, so the request code made from the id singles
            // out the alarm of that id.
            PendingIntent sender = PendingIntent.getBroadcast(activity, id.hashCode(), intent, getPendingIntentFlags(true));
            alarmManager.cancel(sender);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void registerDevice(List<String> channels, NotificationRegistrationListener listener) {
        this.channels = channels;
        for (String channel : channels) {
            FirebaseMessaging.getInstance().subscribeToTopic(channel);
        }
        if (listener != null) {
            listener.onSuccess();
        }
    }

    @Override
    public void scheduleNotification(String id, String title, String message, float secondsFromNow) {
        String action = AppConfig.getInstance().getPackageName() + ".action.DISPLAY_NOTIFICATION";
        Intent intent = new Intent(action);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("id", id);
        intent.putExtra("title", title);
        intent.putExtra("message", message);
        // The request code is made from the id, so each id keeps its own alarm and scheduling an
        // id again replaces only that one.
        PendingIntent sender = PendingIntent.getBroadcast(activity, id.hashCode(), intent, getPendingIntentFlags(true));
        scheduledIds.add(id);

        Calendar cal = Calendar.getInstance();
        // For example, 90.5 s adds 90500 ms to the current time. The float-to-int cast caps at
        // Integer.MAX_VALUE, which is about 24.8 days.
        cal.add(Calendar.MILLISECOND, (int)(secondsFromNow * 1000));

        try {
            // RTC_WAKEUP fires at wall-clock time and wakes the device. The id has already been
            // recorded, so it is still recorded if this call fails.
            alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void setActivity(Activity activity) {
        this.activity = activity;
        this.alarmManager = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Only the channels given to the last registerDevice call are unsubscribed, and the listener
     * hears success either way.
     */
    @Override
    public void unregisterDevice(NotificationRegistrationListener listener) {
        if (channels != null) {
            for (String channel : channels) {
                FirebaseMessaging.getInstance().unsubscribeFromTopic(channel);
            }
        }
        if (listener != null) {
            listener.onSuccess();
        }
    }
}
