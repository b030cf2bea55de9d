/*
 * Stand-in for Firebase Common (com.google.firebase:firebase-common), whose backend cannot be reached
 * here; this is not Google's code. Base of the auth and firestore exceptions.
 */
package com.google.firebase;

public class FirebaseException extends Exception {
    public FirebaseException(String message) {
        // An empty message is accepted here; Firebase throws IllegalArgumentException.
        super(message);
    }
}
