/*
 * Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), which cannot be reached
 * here; this is not Google's code. Base of the auth exceptions.
 */
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthException extends FirebaseException {

    /**
     * Firebase's constructor also takes an error code; this one has none.
     */
    public FirebaseAuthException(String detailMessage) {
        super(detailMessage);
    }
}
