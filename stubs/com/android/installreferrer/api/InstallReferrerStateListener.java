/*
 * Stand-in for the Play Install Referrer library (com.android.installreferrer:installreferrer),
 * whose Play Store service cannot be reached here; this is not Google's code.
 */
package com.android.installreferrer.api;

public interface InstallReferrerStateListener {
    void onInstallReferrerSetupFinished(int responseCode);

    void onInstallReferrerServiceDisconnected();
}
