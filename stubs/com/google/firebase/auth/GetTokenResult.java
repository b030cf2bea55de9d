/*
 * Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), which cannot be reached
 * here; this is not Google's code.
 */
package com.google.firebase.auth;

public class GetTokenResult {

    private final String token;
    /**
     * Firebase exposes the expiry through getExpirationTimestamp; here it is package-private.
     */
    final long expiresAt;

    GetTokenResult(String token, long expiresAt) {
        this.token = token;
        this.expiresAt = expiresAt;
    }

    public String getToken() {
        return token;
    }
}
