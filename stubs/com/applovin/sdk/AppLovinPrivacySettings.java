/*
 * Stand-in for the AppLovin SDK's privacy settings (com.applovin:applovin-sdk), whose ad servers
 * cannot be reached here; this is not AppLovin's code.
 */
package com.applovin.sdk;

import android.content.Context;

/** Keeps the user's consent, as set by the app, for the life of the process. */
public class AppLovinPrivacySettings {
    private static volatile Boolean hasUserConsent;

    private AppLovinPrivacySettings() {
    }

    public static void setHasUserConsent(boolean isUserConsentSet, Context context) {
        // Ignores the context; AppLovin saves the flag through it.
        hasUserConsent = isUserConsentSet;
    }
}
