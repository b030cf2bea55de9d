/*
 * Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), which cannot be reached
 * here; this is not Google's code. Base of the auth exceptions; carries an error code.
 */
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthException extends FirebaseException {

    private final String errorCode;

    public FirebaseAuthException(String errorCode, String detailMessage) {
        super(detailMessage);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
