/*
 * Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), which cannot be reached
 * here; this is not Google's code.
 */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigValue {

    private final String value;

    FirebaseRemoteConfigValue(String value) {
        this.value = value;
    }

    public String asString() {
        return value;
    }
}
