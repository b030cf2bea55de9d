/*
 * Gives static shortcuts to the Localization singleton for looking up text by key, with locU
 * variants that return the upper-cased form. It also checks that every key constant declared here
 * exists in the current bundle. The constants are plain key strings meant to be passed to loc or
 * locU.
 */
package com.jalbevio.commons.localization;

import com.badlogic.gdx.utils.I18NBundle;

import java.lang.reflect.Field;
import java.util.MissingResourceException;

import org.robovm.pods.Log;

public final class CL {
    public static final String NOTIFICATION_COUPON_INVALID = "notification.coupon.invalid";
    public static final String NOTIFICATION_ERROR = "notification.error";
    public static final String NOTIFICATION_ERROR_FACEBOOK_LOGIN = "notification.error.facebook.login";
    public static final String NOTIFICATION_ERROR_FACEBOOK_PERMISSIONS = "notification.error.facebook.permissions";
    public static final String NOTIFICATION_SHOP_INCENTIVE_EARN_MULTIPLE = "notification.shop.incentive.earn.multiple";
    public static final String NOTIFICATION_SHOP_INCENTIVE_EARN_SINGLE = "notification.shop.incentive.earn.single";

    public static String loc(String key) {
        return Localization.getInstance().get(key);
    }

    public static String loc(String key, Object... o) {
        return Localization.getInstance().get(key, o);
    }

    public static String locU(String key) {
        return Localization.getInstance().getUpperCase(key);
    }

    public static String locU(String key, Object... o) {
        return Localization.getInstance().getUpperCase(key, o);
    }

    /**
     * Reflects over every declared field, so each field must be a static String. A missing key is
     * logged and the loop moves on, so one pass reports all missing keys.
     */
    public static void validate() {
        Field[] declaredFields = CL.class.getDeclaredFields();
        try {
            I18NBundle bundle = Localization.getInstance().bundle;
            for (Field field : declaredFields) {
                // Passing null works only because each field is static; a non-String field would
                // fail the cast.
                String key = (String) field.get(null);
                try {
                    bundle.get(key);
                } catch (MissingResourceException e) {
                    Log.err("Missing localization key: " + key);
                }
            }
        } catch (IllegalAccessException e) {
            // An access failure ends the whole check after printing the stack trace, so later keys
            // are not checked.
            e.printStackTrace();
        }
    }
}
