/*
 * Sends tracked events to Facebook App Events through an AppEventsLogger built for the current
 * activity. trackEvent copies the parameters and, for Purchase, Rating and Level End, moves known
 * keys into Facebook's standard names, removing each from the copy, then adds what remains with
 * its type kept. Other events are sent under their own name with all parameters converted. The
 * logger is created in the constructor and rebuilt on every setActivity call.
 */
package org.robovm.pods.analytics;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

import org.robovm.pods.android.ActivityConfigurable;
import org.robovm.pods.android.AndroidConfig;

public class AndroidFacebookEventTracker implements EventTracking, ActivityConfigurable {
    private AppEventsLogger facebookLogger;

    public AndroidFacebookEventTracker() {
        setActivity(AndroidConfig.getActivity(this));
    }

    /**
     * Numbers become doubles, Booleans stay booleans and anything else becomes its String.valueOf
     * text, so a null value is sent as the string "null".
     */
    private void addRemainingParams(Bundle params, Map<String, ?> parameters) {
        for(Map.Entry<String, ?> parameter : parameters.entrySet()) {
            Object entryValue = parameter.getValue();
            if(entryValue instanceof Number) {
                params.putDouble(parameter.getKey(), ((Number) entryValue).doubleValue());
            } else if(entryValue instanceof Boolean) {
                params.putBoolean(parameter.getKey(), (Boolean) entryValue);
            } else {
                params.putString(parameter.getKey(), String.valueOf(entryValue));
            }
        }
    }

    /**
     * Same conversion as addRemainingParams, but into a new bundle.
     */
    private Bundle mapToBundle(Map<String, ?> parameters) {
        Bundle bundle = new Bundle();
        for(Map.Entry<String, ?> parameter : parameters.entrySet()) {
            Object entryValue = parameter.getValue();
            if(entryValue instanceof Number) {
                bundle.putDouble(parameter.getKey(), ((Number) entryValue).doubleValue());
            } else if(entryValue instanceof Boolean) {
                bundle.putBoolean(parameter.getKey(), (Boolean) entryValue);
            } else {
                bundle.putString(parameter.getKey(), String.valueOf(entryValue));
            }
        }
        return bundle;
    }

    @Override
    public void setActivity(Activity activity) {
        this.facebookLogger = AppEventsLogger.newLogger(activity);
    }

    @Override
    public void trackEvent(String name, Map<String, ?> parameters, Map<String, ?> transientParameters) {

        // Works on a copy, so removing mapped keys never alters the caller's map; a null map acts
        // as empty.
        Map<String, Object> params = parameters != null ? new HashMap<String, Object>(parameters) : new HashMap<String, Object>();
        Bundle bundle = new Bundle();

        switch (name) {
            case "Purchase":
                BigDecimal price = new BigDecimal(0);
                Currency currency = Currency.getInstance("USD");

                // Each value goes through its string form, so itemPrice 1.99 and "1.99" both give
                // 1.99. A non-numeric value throws NumberFormatException, and an unknown currency
                // code makes Currency.getInstance throw IllegalArgumentException.
                if (params.containsKey("itemPrice"))
                    price = BigDecimal.valueOf(Double.parseDouble(String.valueOf(params.remove("itemPrice"))));
                if (params.containsKey("currency"))
                    currency = Currency.getInstance(String.valueOf(params.remove("currency")));
                if (params.containsKey("purchaseSucceeded"))
                    bundle.putBoolean("fb_success", Boolean.parseBoolean(String.valueOf(params.remove("purchaseSucceeded"))));
                if (params.containsKey("itemName"))
                    bundle.putString("fb_description", String.valueOf(params.remove("itemName")));
                if (params.containsKey("itemType"))
                    bundle.putString("fb_content_type", String.valueOf(params.remove("itemType")));
                if (params.containsKey("itemId"))
                    bundle.putString("fb_content_id", String.valueOf(params.remove("itemId")));

                // Only keys not consumed above are added, e.g. {itemPrice=1.99, itemName=Gems,
                // source=shop} yields logPurchase(1.99, USD) with fb_description=Gems and
                // source=shop.
                addRemainingParams(bundle, params);

                facebookLogger.logPurchase(price, currency, bundle);
                break;
            case "Rating":
                int rating = 0;
                // The value's string form must parse as an int: Integer 4 works, but a Double 4.0
                // becomes "4.0" and Integer.parseInt throws NumberFormatException. Without the key
                // the rating stays 0.
                if (params.containsKey("rating")) {
                    rating = Integer.parseInt(String.valueOf(params.remove("rating")));
                }
                if (params.containsKey("contentType"))
                    bundle.putString("fb_content_type", String.valueOf(params.remove("contentType")));

                if (params.containsKey("contentId"))
                    bundle.putString("fb_content_id", String.valueOf(params.remove("contentId")));

                addRemainingParams(bundle, params);

                facebookLogger.logEvent("fb_mobile_rate", rating, bundle);
                break;

            case "Level End":
                if (params.containsKey("levelName"))
                    bundle.putString("fb_level", String.valueOf(params.remove("levelName")));

                addRemainingParams(bundle, params);

                facebookLogger.logEvent("fb_mobile_level_achieved", bundle);
                break;

            default:
                // Any other name, such as Level Start, is logged unchanged with every parameter
                // converted.
                facebookLogger.logEvent(name, mapToBundle(params));
                break;

        }
    }
}
