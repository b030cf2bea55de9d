/*
 * Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), which cannot be
 * reached here; this is not Google's code. One in-memory tree per database URL, kept for the life of
 * the process. Values are stored as the realtime database stores JSON: maps of children, lists,
 * Long or Double numbers, Boolean, String; null or an empty map deletes a node; the server
 * timestamp placeholder {".sv":"timestamp"} becomes the current time in milliseconds. Reads and
 * writes end at once, on the calling thread.
 */
package com.google.firebase.database;

import java.util.HashMap;
import java.util.Map;

public class FirebaseDatabase {

    private static final Map<String, FirebaseDatabase> instances = new HashMap<>();

    /** The root node (a map of its children), or null when the database is empty. */
    Object root;

    private FirebaseDatabase() {
    }

    /**
     * Takes any URL and needs no FirebaseApp; Firebase throws for either.
     */
    public static FirebaseDatabase getInstance(String url) {
        synchronized (instances) {
            String key = url != null && url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
            FirebaseDatabase database = instances.get(key);
            if (database == null) {
                database = new FirebaseDatabase();
                instances.put(key, database);
            }
            return database;
        }
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new String[0]);
    }
}
