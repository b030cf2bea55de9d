/*
 * Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore), which cannot be reached
 * here; this is not Google's code. The only failure of the in-memory store: an update of a
 * document that does not exist.
 */
package com.google.firebase.firestore;

import com.google.firebase.FirebaseException;

public class FirebaseFirestoreException extends FirebaseException {

    /**
     * Carries no error code here, unlike Firestore's exception, whose getCode() reports one.
     */
    public FirebaseFirestoreException(String detailMessage) {
        super(detailMessage);
    }
}
