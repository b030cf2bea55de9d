/*
 * Stand-in for the Tapjoy SDK (com.tapjoy:tapjoy-android-sdk), which no registry serves and whose
 * servers cannot be reached here; this is not Tapjoy's code. See Tapjoy for what it does.
 */
package com.tapjoy;

import android.app.Activity;

/**
 * An offerwall network without a server. Placements load at once; each offerwall shown counts as
 * one completed offer that earns one unit of virtual currency. The balance lives in memory for the
 * life of the process; it is read and spent like the network's own.
 */
public final class Tapjoy {
    private static final String CURRENCY_NAME = "currency";

    private static final TJPrivacyPolicy privacyPolicy = new TJPrivacyPolicy();
    private static Activity activity;
    private static int balance;

    private Tapjoy() {
    }

    public static void setActivity(Activity activity) {
        Tapjoy.activity = activity;
    }

    public static TJPlacement getPlacement(String placementName, TJPlacementListener listener) {
        return new TJPlacement(placementName, listener);
    }

    public static TJPrivacyPolicy getPrivacyPolicy() {
        return privacyPolicy;
    }

    public static void getCurrencyBalance(TJGetCurrencyBalanceListener listener) {
        int currentBalance;
        synchronized (Tapjoy.class) {
            currentBalance = balance;
        }
        // Answers on the caller's thread before returning; Tapjoy answers only after asking its
        // servers.
        listener.onGetCurrencyBalanceResponse(CURRENCY_NAME, currentBalance);
    }

    public static void spendCurrency(int amount, TJSpendCurrencyListener listener) {
        int newBalance;
        synchronized (Tapjoy.class) {
            if (amount < 0 || amount > balance) {
                newBalance = -1;
            } else {
                balance -= amount;
                newBalance = balance;
            }
        }
        if (newBalance < 0) {
            listener.onSpendCurrencyResponseFailure("Balance too low to spend " + amount);
        } else {
            listener.onSpendCurrencyResponse(CURRENCY_NAME, newBalance);
        }
    }

    static synchronized void offerCompleted() {
        balance++;
    }
}
