/*
 * Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), which cannot be
 * reached here; this is not Google's code.
 */
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }
}
