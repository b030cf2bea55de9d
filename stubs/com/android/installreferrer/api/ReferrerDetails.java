/*
 * Stand-in for the Play Install Referrer library (com.android.installreferrer:installreferrer),
 * whose Play Store service cannot be reached here; this is not Google's code.
 */
package com.android.installreferrer.api;

/** What the store recorded about the install. */
public class ReferrerDetails {
    /**
     * Only the referrer; the real class also has timestamps.
     */
    private final String installReferrer;

    ReferrerDetails(String installReferrer) {
        this.installReferrer = installReferrer;
    }

    public String getInstallReferrer() {
        return installReferrer;
    }
}
