/*
 * Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), which cannot be reached
 * here; this is not Google's code. Users are kept in memory for the life of the process and
 * signed in by e-mail and password. Tasks end at once, on the calling thread; the auth state
 * listeners are told on registration and on every sign-in and sign-out.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAuth {

    private static final String UID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom random = new SecureRandom();
    private static FirebaseAuth instance;

    /** Registered accounts by lower-case e-mail. */
    private final Map<String, Account> accounts = new HashMap<>();
    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        listener.onAuthStateChanged(this);
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        checkArguments(email, password);
        FirebaseUser user;
        synchronized (this) {
            String key = email.trim().toLowerCase(Locale.ROOT);
            if (accounts.containsKey(key)) {
                return Tasks.forException(new FirebaseAuthUserCollisionException("The email address is already in use by another account."));
            }
            if (key.indexOf('@') < 1 || key.indexOf('@') == key.length() - 1) {
                return Tasks.forException(new FirebaseAuthInvalidCredentialsException("The email address is badly formatted."));
            }
            // A short password fails here with the base FirebaseAuthInvalidCredentialsException,
            // unlike Firebase, which fails it with its subclass FirebaseAuthWeakPasswordException.
            if (password.length() < 6) {
                return Tasks.forException(new FirebaseAuthInvalidCredentialsException("The given password is invalid. [ Password should be at least 6 characters ]"));
            }
            user = new FirebaseUser(newUid(), email.trim());
            accounts.put(key, new Account(user, password));
            currentUser = user;
        }
        notifyListeners();
        return Tasks.forResult(() -> user);
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        checkArguments(email, password);
        FirebaseUser user;
        synchronized (this) {
            Account account = accounts.get(email.trim().toLowerCase(Locale.ROOT));
            if (account == null || !account.password.equals(password)) {
                return Tasks.forException(new FirebaseAuthInvalidCredentialsException("The supplied auth credential is incorrect, malformed or has expired."));
            }
            user = account.user;
            currentUser = user;
        }
        notifyListeners();
        return Tasks.forResult(() -> user);
    }

    public void signOut() {
        synchronized (this) {
            if (currentUser == null) {
                return;
            }
            currentUser = null;
        }
        notifyListeners();
    }

    private static void checkArguments(String email, String password) {
        if (email == null || email.trim().isEmpty() || password == null || password.isEmpty()) {
            throw new IllegalArgumentException("Given String is empty or null");
        }
    }

    private String newUid() {
        StringBuilder uid = new StringBuilder();
        for (int i = 0; i < 28; i++) {
            uid.append(UID_CHARS.charAt(random.nextInt(UID_CHARS.length())));
        }
        return uid.toString();
    }

    private void notifyListeners() {
        // Listeners run here on the thread that changed the state, unlike Firebase, which calls
        // auth state listeners on the main thread.
        for (AuthStateListener listener : new ArrayList<>(listeners)) {
            listener.onAuthStateChanged(this);
        }
    }

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private static final class Account {
        final FirebaseUser user;
        final String password;

        Account(FirebaseUser user, String password) {
            this.user = user;
            this.password = password;
        }
    }
}
