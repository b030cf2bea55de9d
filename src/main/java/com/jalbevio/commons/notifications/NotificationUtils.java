/*
 * Static helpers that show in-app notification banners by posting AppNotification.show through
 * ThreadUtils. The shorter overloads fill in a null callback and a 3-second duration.
 */
package com.jalbevio.commons.notifications;

import com.jalbevio.commons.localization.CL;
import com.jalbevio.commons.scene.AppNotification;
import com.jalbevio.commons.util.ThreadUtils;

public class NotificationUtils {

    /**
     * An amount of 1 uses the singular text; any other value, 0 included, uses the multiple text
     * with the amount as its argument.
     */
    public static void showCreditsNotification(int amount) {
        String text;
        if (amount == 1) {
            text = CL.loc("notification.shop.incentive.earn.single");
        } else {
            text = CL.loc("notification.shop.incentive.earn.multiple", amount);
        }
        showNotification(AppNotification.NotificationType.Credits, text);
    }

    public static void showNotification(final AppNotification.NotificationType type, final String text) {
        showNotification(type, text, null);
    }

    public static void showNotification(final AppNotification.NotificationType type, final String text, final Runnable callback) {
        showNotification(type, text, callback, 3f);
    }

    /**
     * Deferred through ThreadUtils.postRunnable rather than shown inline.
     */
    public static void showNotification(final AppNotification.NotificationType type, final String text, final Runnable callback, final float duration) {
        ThreadUtils.postRunnable(() -> AppNotification.getInstance().show(type, text, callback, duration));
    }
}
