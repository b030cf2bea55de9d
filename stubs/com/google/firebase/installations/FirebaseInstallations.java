/*
 * Stand-in for Firebase Installations (com.google.firebase:firebase-installations), which cannot be
 * reached here; this is not Google's code. The installation id is made on first request and kept
 * for the life of the process; delete() drops it, so the next request makes a new one. Tasks end
 * at once.
 */
package com.google.firebase.installations;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.Base64;

public class FirebaseInstallations {

    private static final SecureRandom random = new SecureRandom();
    private static FirebaseInstallations instance;

    private String id;

    private FirebaseInstallations() {
    }

    public static synchronized FirebaseInstallations getInstance() {
        if (instance == null) {
            instance = new FirebaseInstallations();
        }
        return instance;
    }

    /** A 22-character URL-safe id made from 128 random bits. */
    public synchronized Task<String> getId() {
        // Held in memory only, so each process gets a new id; Firebase persists it.
        if (id == null) {
            byte[] bytes = new byte[16];
            random.nextBytes(bytes);
            id = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        }
        return Tasks.forResult(id);
    }

    public synchronized Task<Void> delete() {
        id = null;
        return Tasks.forResult(null);
    }
}
