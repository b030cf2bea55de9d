/*
 * Receives Firebase messages and tokens. Each data message is first checked for coupon fields and
 * handed to CouponManager, and its id, or else the message id, is then forwarded to
 * NotificationManager. Coupons that cannot be applied yet are queued as start actions to retry
 * later. A new token is stored on the account only while the libGDX application exists.
 */
package com.jalbevio.commons.notifications;

import com.jalbevio.commons.billing.Coupon;
import com.jalbevio.commons.billing.CouponManager;
import com.jalbevio.commons.events.EventManager;
import com.badlogic.gdx.Gdx;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public final class CommonsMessagingService extends FirebaseMessagingService {

    /**
     * Two payload forms are accepted: a "coupon" code, or a "type" and "amount" pair with an
     * optional "operation" and "bundleId". When "coupon" is present the second form is ignored.
     */
    private void handleCouponData(Map<String, String> map) {
        if (map == null) {
            return;
        }
        if (map.containsKey("coupon")) {
            String coupon = map.get("coupon");
            boolean couponCodeEnabled = CouponManager.getInstance().getCoupon(coupon, null);
            if (!couponCodeEnabled) {
                // enter the code when the game is loaded and has been launched
                EventManager.getInstance().registerStartAction(() -> CouponManager.getInstance().getCoupon(coupon, null));
            }
        } else if (map.containsKey("type") && map.containsKey("amount")) {
            System.out.println("Received coupon notification!");
            String type = map.get("type");
            String amountString = map.get("amount");
            // The amount defaults to 1 when missing or unparsable, so "abc" gives 1 and "5" gives
            // 5.
            long amount = 1;
            if (amountString != null) {
                try {
                    amount = Long.parseLong(amountString);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            String operation = map.get("operation");
            // When no operation is sent, "i" is used.
            if (operation == null) {
                operation = "i";
            }
            String bundleId = map.get("bundleId");
            final Coupon coupon = new Coupon(type, amount, operation, bundleId);
            boolean enabled = CouponManager.getInstance().handleCoupon(coupon);
            if (!enabled) {
                // apply coupon code when the game is loaded and has been launched
                EventManager.getInstance().registerStartAction(() -> CouponManager.getInstance().handleCoupon(coupon));
            }
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String id = remoteMessage.getData().get("id");
        if (id == null) {
            // If we cannot find an id, then assign the message id
            id = remoteMessage.getMessageId();
        }

        // Coupon handling runs before the notification id is passed on.
        handleCouponData(remoteMessage.getData());

        NotificationManager.getInstance().receivedNotification(id);
    }

    @Override
    public void onNewToken(String notificationToken) {
        // While Gdx.app is null the token is dropped without being stored.
        if (Gdx.app != null) {
            System.out.println("Received new notification token: " + notificationToken);
            NotificationManager.getInstance().setRegistrationToken(notificationToken);
        }
    }
}
