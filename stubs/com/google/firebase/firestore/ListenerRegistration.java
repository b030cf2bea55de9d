/*
 * Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore), which cannot be reached
 * here; this is not Google's code.
 */
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
