/*
 * Stand-in for the Tapjoy SDK (com.tapjoy:tapjoy-android-sdk), which no registry serves and whose
 * servers cannot be reached here; this is not Tapjoy's code. See Tapjoy for what it does.
 */
package com.tapjoy;

/** Keeps the user's consent ("1" or "0"), as set by the app, for the life of the process. */
public class TJPrivacyPolicy {
    private volatile String userConsent;

    TJPrivacyPolicy() {
    }

    public void setUserConsent(String userConsent) {
        // Only stored in this stub; Tapjoy sends the consent with its requests.
        this.userConsent = userConsent;
    }
}
