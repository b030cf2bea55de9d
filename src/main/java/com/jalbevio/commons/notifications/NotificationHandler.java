package com.jalbevio.commons.notifications;

/**
 * Receives the id of the notification the app was opened from.
 */
public interface NotificationHandler {
    void receivedNotification(String id);
}
