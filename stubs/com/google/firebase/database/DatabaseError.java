/*
 * Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), which cannot be
 * reached here; this is not Google's code. The in-memory database reports no errors of its own.
 */
package com.google.firebase.database;

public class DatabaseError {

    private final int code;
    private final String message;

    DatabaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public DatabaseException toException() {
        return new DatabaseException("Firebase Database error: " + message + " (" + code + ")");
    }
}
