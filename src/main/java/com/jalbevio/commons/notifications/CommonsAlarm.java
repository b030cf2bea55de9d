/*
 * Turns a broadcast whose extras hold id, title and message into a system notification. Tapping it
 * opens the launcher activity with the id attached under "notification_id". Subclasses supply the
 * small icon and that activity class; when no class is given, nothing is shown. The id's hash keys
 * both the tap intent and the posted notification, so one id maps to a single notification.
 */
package com.jalbevio.commons.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.TaskStackBuilder;

import com.jalbevio.commons.util.Debug;

public abstract class CommonsAlarm extends BroadcastReceiver {

    private static final String TAG = CommonsAlarm.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();

        if (bundle != null) {
            final String id = bundle.getString("id");
            final String title = bundle.getString("title");
            final String message = bundle.getString("message");

            if (getLauncherClass() != null) {
                sendNotification(context, id, title, message);
            } else {
                Debug.err(TAG, "No launch activity found! Will not show notification!");
            }
        }
    }

    public abstract int getIcon();

    /**
     * Returning null here stops every notification from showing.
     */
    public abstract Class<?> getLauncherClass();

    public void sendNotification(Context context, String id, String title, String message) {
        final Class<?> launcherClass = getLauncherClass();
        Intent actionIntent = new Intent(context, launcherClass);
        actionIntent.putExtra("notification_id", id);

        // The parent stack is added so that back navigation after the tap follows the launcher's
        // declared parents. The request code made from the id gives each id its own tap intent,
        // and FLAG_UPDATE_CURRENT refreshes its extras.
        TaskStackBuilder taskBuilder = TaskStackBuilder.create(context);
        taskBuilder.addParentStack(launcherClass);
        taskBuilder.addNextIntent(actionIntent);
        PendingIntent pendingIntent = taskBuilder.getPendingIntent(id.hashCode(), Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);

        // Posts on the "app" channel, which must exist on Android 8 and later for the
        // notification to show, so it is created here.
        NotificationManagerCompat.from(context).createNotificationChannel(new NotificationChannelCompat.Builder("app", NotificationManagerCompat.IMPORTANCE_DEFAULT).setName(context.getApplicationInfo().loadLabel(context.getPackageManager())).build());
        // Auto-cancel removes the notification once it is tapped.
        Notification notif = new NotificationCompat.Builder(context, "app")
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(getIcon())
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setContentIntent(pendingIntent)
                .build();

        Debug.log(TAG, "Notification triggered! ID: " + id);

        android.app.NotificationManager notifManager = (android.app.NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The id's hash becomes the notification id, so repeating an id replaces the shown
        // notification; a null id throws at the tap intent above.
        notifManager.notify(id.hashCode(), notif);
    }
}
