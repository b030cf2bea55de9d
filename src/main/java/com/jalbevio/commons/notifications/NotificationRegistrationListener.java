/*
 * Callback of registering or unregistering the device for notifications, reporting success, cancel
 * or error.
 */
package com.jalbevio.commons.notifications;

public interface NotificationRegistrationListener {
    void onSuccess();

    void onCancel();

    void onError();
}
