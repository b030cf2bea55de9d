/*
 * Entry point, shared as a single instance, for scheduling, cancelling and receiving
 * notifications. Platform work goes to a NotificationService resolved from Platform on first use.
 * Ids that arrive go to the one handler set through setNotificationHandler. A new registration
 * token is written to the account data and saved.
 */
package com.jalbevio.commons.notifications;

import com.jalbevio.commons.account.AbstractAccountData;
import com.jalbevio.commons.account.AccountManager;
import com.jalbevio.commons.util.Debug;

import java.util.List;

import org.robovm.pods.Platform;

public final class NotificationManager {

    private static final String TAG = NotificationManager.class.getSimpleName();
    private static NotificationManager instance;

    private NotificationHandler handler;
    private NotificationService service;

    private NotificationManager() {

    }

    public static NotificationManager getInstance() {
        if (instance == null) {
            instance = new NotificationManager();
        }
        return instance;
    }

    public void cancelAllNotifications() {
        getService().cancelAllNotifications();
    }

    public void cancelNotification(String id) {
        getService().cancelNotification(id);
    }

    /**
     * Resolved on the first call and cached, so every later call reaches the same service
     * instance.
     */
    protected NotificationService getService() {
        if (service == null) {
            service = Platform.getPlatform().getInstance(NotificationService.class);
        }
        return service;
    }

    /**
     * Ids arriving while no handler is set, or null ids, are dropped without notice.
     */
    public void receivedNotification(String id) {
        if (id != null) {
            if (handler != null) {
                handler.receivedNotification(id);
            }
        }
    }

    public void registerDevice(List<String> channels, NotificationRegistrationListener listener) {
        getService().registerDevice(channels, listener);
    }

    /**
     * Delays under one second are refused and logged; for example, 0.5 logs an error and schedules
     * nothing, while 1.0 is passed on.
     */
    public void scheduleNotification(String id, String title, String message, float secondsFromNow) {
        if (secondsFromNow >= 1f) {
            getService().scheduleNotification(id, title, message, secondsFromNow);
        } else {
            Debug.err(TAG, "Cannot schedule notification to fire within 1 second!");
        }
    }

    public void setNotificationHandler(NotificationHandler handler) {
        this.handler = handler;
    }

    /**
     * The token is stored first and the account is saved straight after, so it survives a restart.
     */
    public void setRegistrationToken(String token) {
        AbstractAccountData.getInstance().setNotificationToken(token);
        AccountManager.getInstance().saveData(true);
    }

    public void unregisterDevice(NotificationRegistrationListener listener) {
        getService().unregisterDevice(listener);
    }
}
