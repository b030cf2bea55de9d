package com.jalbevio.commons.notifications;

import java.util.List;

/**
 * The platform side of NotificationManager, looked up through Platform (AndroidNotificationService).
 */
interface NotificationService {
    void cancelAllNotifications();

    void cancelNotification(String id);

    void registerDevice(List<String> channels, NotificationRegistrationListener listener);

    /**
     * The delay is in seconds as a float, so fractions are allowed; the same id later goes to
     * cancelNotification.
     */
    void scheduleNotification(String id, String title, String message, float secondsFromNow);

    void unregisterDevice(NotificationRegistrationListener listener);
}
