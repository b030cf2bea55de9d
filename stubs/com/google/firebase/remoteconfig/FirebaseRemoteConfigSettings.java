/*
 * Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), which cannot be reached
 * here; this is not Google's code. Nothing is fetched, so the settings are only kept.
 */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {

    private FirebaseRemoteConfigSettings() {
    }

    public static class Builder {
        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
