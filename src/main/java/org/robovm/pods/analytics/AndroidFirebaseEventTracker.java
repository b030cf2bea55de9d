/*
 * Sends tracked events to Firebase Analytics. trackEvent copies the parameters, maps a fixed set
 * of event names to Firebase's standard events and moves their known keys into standard parameter
 * names, removing each from the copy. Whatever remains is added afterwards with string values
 * normalized. Purchase events are dropped without logging, and any other name is sent as itself
 * after lowercasing and turning spaces into underscores. The FirebaseAnalytics instance is fetched
 * for the activity in the constructor and again on each setActivity.
 */
package org.robovm.pods.analytics;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.robovm.pods.android.ActivityConfigurable;
import org.robovm.pods.android.AndroidConfig;

public class AndroidFirebaseEventTracker implements EventTracking, ActivityConfigurable {
    private FirebaseAnalytics analytics;

    public AndroidFirebaseEventTracker() {
        setActivity(AndroidConfig.getActivity(this));
    }

    /**
     * Numbers go in as doubles and Booleans as booleans. Every other value becomes text,
     * lowercased with English rules and with each space replaced by an underscore, so "Gold Coins"
     * becomes gold_coins and a null value becomes the text null. Values placed by the switch
     * bypass this and keep their case.
     */
    private void addRemainingParams(Bundle bundle, Map<String, ?> parameters) {
        for (Map.Entry<String, ?> parameter : parameters.entrySet()) {
            Object entryValue = parameter.getValue();
            if (entryValue instanceof Number) {
                bundle.putDouble(parameter.getKey(), ((Number) entryValue).doubleValue());
            } else if (entryValue instanceof Boolean) {
                bundle.putBoolean(parameter.getKey(), (Boolean) entryValue);
            } else {
                bundle.putString(parameter.getKey(), String.valueOf(entryValue).toLowerCase(Locale.ENGLISH).replaceAll(" ", "_"));
            }
        }
    }

    @Override
    public void setActivity(Activity activity) {
        // Called from the constructor and again whenever the activity changes.
        this.analytics = FirebaseAnalytics.getInstance(activity);
    }

    @Override
    public void trackEvent(String name, Map<String, ?> parameters, Map<String, ?> transientParameters) {
        // A copy, so mapped keys can be removed without touching the caller's map; a null map acts
        // as empty.
        Map<String, Object> params = parameters != null ? new HashMap<String, Object>(parameters) : new HashMap<String, Object>();
        // Every branch that reaches the logging code assigns it; only Purchase leaves without one.
        String event;

        Bundle bundle = new Bundle();
        // A switch on a String compares with equals, so names must match exactly in case and
        // spacing, and a null name throws NullPointerException.
        switch (name) {
            case "Add To Cart":

                if (params.containsKey("currency"))
                    bundle.putString("currency", String.valueOf(params.remove("currency")));

                // Numeric values are read through their string form, so Integer 5 gives 5.0; a
                // non-numeric or null value throws NumberFormatException.
                if (params.containsKey("itemPrice"))
                    bundle.putDouble("price", Double.parseDouble(String.valueOf(params.remove("itemPrice"))));

                if (params.containsKey("itemName")) {
                    bundle.putString("item_name", String.valueOf(params.remove("itemName")));
                }

                if (params.containsKey("itemType"))
                    bundle.putString("item_category", String.valueOf(params.remove("itemType")));

                if (params.containsKey("itemId"))
                    bundle.putString("item_id", String.valueOf(params.remove("itemId")));

                event = "add_to_cart";
                break;
            case "Content View":

                if (params.containsKey("contentId"))
                    bundle.putString("item_id", String.valueOf(params.remove("contentId")));

                if (params.containsKey("contentName"))
                    bundle.putString("item_name", String.valueOf(params.remove("contentName")));

                if (params.containsKey("contentType"))
                    bundle.putString("content_type", String.valueOf(params.remove("contentType")));

                event = "select_content";
                break;
            case "Level Start":

                if (params.containsKey("levelName"))
                    bundle.putString("level", String.valueOf(params.remove("levelName")));

                event = "level_start";
                break;

            case "Level End":

                if (params.containsKey("levelName"))
                    bundle.putString("level", String.valueOf(params.remove("levelName")));

                if (params.containsKey("score"))
                    bundle.putDouble("score", Double.parseDouble(String.valueOf(params.remove("score"))));

                // Parsed from the string form, so only text equal to true, ignoring case, gives
                // true; anything else, including null, gives false.
                if (params.containsKey("levelCompletedSuccesfully"))
                    bundle.putBoolean("success", Boolean.parseBoolean(String.valueOf(params.remove("levelCompletedSuccesfully"))));

                event = "level_up";
                break;
            case "Start Checkout":

                if (params.containsKey("totalPrice"))
                    bundle.putDouble("price", Double.parseDouble(String.valueOf(params.remove("totalPrice"))));

                if (params.containsKey("currency"))
                    bundle.putString("currency", String.valueOf(params.remove("currency")));

                // itemCount must have an int string form: Integer 2 works, while Double 2.0 gives
                // "2.0" and Integer.parseInt throws NumberFormatException.
                if (params.containsKey("itemCount"))
                    bundle.putInt("quantity", Integer.parseInt(String.valueOf(params.remove("itemCount"))));

                event = "begin_checkout";
                break;
            case "Share":

                if (params.containsKey("shareMethod"))
                    bundle.putString("method", String.valueOf(params.remove("shareMethod")));

                if (params.containsKey("contentId"))
                    bundle.putString("item_id", String.valueOf(params.remove("contentId")));

                if (params.containsKey("contentName"))
                    bundle.putString("item_name", String.valueOf(params.remove("contentName")));

                // In Share, contentType goes to item_category, unlike Content View where it goes
                // to content_type.
                if (params.containsKey("contentType"))
                    bundle.putString("item_category", String.valueOf(params.remove("contentType")));

                event = "share";
                break;
            case "Invite":

                if (params.containsKey("inviteMethod"))
                    bundle.putString("method", String.valueOf(params.remove("inviteMethod")));

                event = "invite";
                break;
            case "Search":

                if (params.containsKey("query"))
                    bundle.putString("search_term", String.valueOf(params.remove("query")));

                event = "search";
                break;
            case "Login":

                if (params.containsKey("loginMethod"))
                    bundle.putString("method", String.valueOf(params.remove("loginMethod")));

                if (params.containsKey("loginSucceeded"))
                    bundle.putBoolean("success", Boolean.parseBoolean(String.valueOf(params.remove("loginSucceeded"))));

                event = "login";
                break;

            case "Sign Up":

                if (params.containsKey("signUpMethod"))
                    bundle.putString("method", String.valueOf(params.remove("signUpMethod")));

                if (params.containsKey("signUpSucceeded"))
                    bundle.putBoolean("success", Boolean.parseBoolean(String.valueOf(params.remove("signUpSucceeded"))));

                event = "sign_up";
                break;

            case "Purchase":

                // Purchase events are not logged here: the method returns before the bundle or
                // event name is used.
                return;

            case "Rating":

                // Same int rule as itemCount: a rating of 4.5 or a Double 4.0 makes
                // Integer.parseInt throw.
                if (params.containsKey("rating"))
                    bundle.putInt("rating", Integer.parseInt(String.valueOf(params.remove("rating"))));

                if (params.containsKey("contentId"))
                    bundle.putString("item_id", String.valueOf(params.remove("contentId")));

                if (params.containsKey("contentName"))
                    bundle.putString("item_name", String.valueOf(params.remove("contentName")));

                if (params.containsKey("contentType"))
                    bundle.putString("item_category", String.valueOf(params.remove("contentType")));

                event = "rate";
                break;

            case "Earned Credits":

                // totalCredits goes in as the value parameter through its string form, so Integer
                // 100 becomes 100.0.
                if (params.containsKey("totalCredits"))
                    bundle.putDouble("value", Double.parseDouble(String.valueOf(params.remove("totalCredits"))));

                if (params.containsKey("contentId"))
                    bundle.putString("item_id", String.valueOf(params.remove("contentId")));

                if (params.containsKey("contentName"))
                    bundle.putString("item_name", String.valueOf(params.remove("contentName")));

                if (params.containsKey("contentType"))
                    bundle.putString("item_category", String.valueOf(params.remove("contentType")));

                event = "earn_virtual_currency";
                break;
            case "Spent Credits":

                // Uses the same keys as Earned Credits; only the event name differs.
                if (params.containsKey("totalCredits"))
                    bundle.putDouble("value", Double.parseDouble(String.valueOf(params.remove("totalCredits"))));

                if (params.containsKey("contentId"))
                    bundle.putString("item_id", String.valueOf(params.remove("contentId")));

                if (params.containsKey("contentName"))
                    bundle.putString("item_name", String.valueOf(params.remove("contentName")));

                if (params.containsKey("contentType"))
                    bundle.putString("item_category", String.valueOf(params.remove("contentType")));

                event = "spend_virtual_currency";
                break;

            default:
                // Unmapped names pass through and are normalized below.
                event = name;
        }

        // Mapped names are already lowercase with underscores, so this only changes custom names,
        // e.g. Tutorial Complete becomes tutorial_complete.
        event = event.toLowerCase(Locale.ENGLISH).replaceAll(" ", "_");

        // Runs after the switch so only keys the branch did not consume are added. For example,
        // Level Start with {levelName=Forest, difficulty=Hard} sends level=Forest and
        // difficulty=hard.
        addRemainingParams(bundle, params);

        analytics.logEvent(event, bundle);
    }
}
