/*
 * Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), which cannot be reached
 * here; this is not Google's code. A wrong e-mail or password, or a malformed e-mail or weak password.
 */
package com.google.firebase.auth;

public class FirebaseAuthInvalidCredentialsException extends FirebaseAuthException {
    /**
     * Firebase's constructor also takes an error code.
     */
    public FirebaseAuthInvalidCredentialsException(String detailMessage) {
        super(detailMessage);
    }
}
