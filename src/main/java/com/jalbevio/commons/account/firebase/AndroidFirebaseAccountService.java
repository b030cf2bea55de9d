/*
 * Android implementation of FirebaseAccountService built on FirebaseAuth and
 * FirebaseInstallations. Email login and registration run in two asynchronous steps: the auth task
 * completes, then getUserData fetches the current user's ID token and passes uid, email, display
 * name and token to the success callback. A failed auth task reaches the error callback as a
 * ServerError carrying a numeric code for three known exception types, while exceptions thrown
 * synchronously are logged and passed on unchanged. isAuthenticated and logout swallow every
 * Throwable after printing it.
 */
package com.jalbevio.commons.account.firebase;

import com.jalbevio.commons.server.ServerError;
import com.jalbevio.commons.util.Debug;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthRecentLoginRequiredException;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.installations.FirebaseInstallations;

import org.robovm.pods.Callback1;

public class AndroidFirebaseAccountService implements FirebaseAccountService {

    private static final String TAG = AndroidFirebaseAccountService.class.getSimpleName();

    /**
     * Maps a known FirebaseAuth exception subclass to a FirebaseAuthErrorCode constant and wraps
     * it with the exception's message; any other exception gets code 0, and a null exception
     * yields null, so the error callback can receive null.
     */
    private ServerError exceptionToServerError(Exception exception) {
        if (exception != null) {
            int firebaseErrorCode = 0;
            if (exception instanceof FirebaseAuthUserCollisionException) {
                firebaseErrorCode = FirebaseAuthErrorCode.EMAIL_ALREADY_IN_USE;
            } else if (exception instanceof FirebaseAuthInvalidCredentialsException) {
                firebaseErrorCode = FirebaseAuthErrorCode.INVALID_CREDENTIALS;
            } else if (exception instanceof FirebaseAuthRecentLoginRequiredException) {
                firebaseErrorCode = FirebaseAuthErrorCode.REQUIRES_RECENT_LOGIN;
            }

            return new ServerError(exception.getMessage(), firebaseErrorCode);
        }
        return null;
    }

    /**
     * Fetches the current user's ID token without forcing a refresh. When a fetch fails or returns
     * no token the error callback receives the task's exception. With no signed-in user the error
     * callback receives null.
     */
    private void getUserData(Callback1<FirebaseUserData> callback, Callback1<Throwable> errorCallback) {
        try {
            FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
            FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
            if (firebaseUser != null) {
                firebaseUser.getIdToken(false).addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        GetTokenResult tokenResult = task.getResult();

                        String idToken = tokenResult.getToken();
                        if (idToken != null) {
                            // Fields are copied from the user captured before the token request,
                            // not read again from FirebaseAuth.
                            FirebaseUserData userData = new FirebaseUserData();
                            userData.uid = firebaseUser.getUid();
                            userData.email = firebaseUser.getEmail();
                            userData.name = firebaseUser.getDisplayName();
                            userData.token = idToken;

                            callback.invoke(userData);
                        } else {
                            Debug.err(TAG, "Failed to fetch user token: " + task.getException());
                            errorCallback.invoke(task.getException());
                        }
                    } else {
                        Debug.err(TAG, "Failed to fetch user token: " + task.getException());
                        errorCallback.invoke(task.getException());
                    }
                });
            } else {
                errorCallback.invoke(null);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            errorCallback.invoke(t);
        }
    }

    @Override
    public void fetchInstanceId(Callback1<String> callback) {
        // After a failure the callback receives null instead of the result, once the stack trace has
        // been printed.
        FirebaseInstallations.getInstance().getId().addOnCompleteListener(task -> {
            if (task.getException() != null) {
                task.getException().printStackTrace();
            }
            if (callback != null) {
                callback.invoke(task.isSuccessful() ? task.getResult() : null);
            }
        });
    }

    @Override
    public boolean isAuthenticated() {
        try {
            FirebaseAuth auth = FirebaseAuth.getInstance();
            // Only the presence of a current user is checked; its token is not validated.
            return auth.getCurrentUser() != null;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return false;
    }

    @Override
    public void loginWithEmailAndPassword(String email, String password, final Callback1<FirebaseUserData> callback, final Callback1<Throwable> errorCallback) {
        try {
            FirebaseAuth auth = FirebaseAuth.getInstance();
            // On success the task result is discarded, and the user data comes from a fresh token
            // fetch in getUserData, which reports its own failures.
            auth.signInWithEmailAndPassword(email, password).addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    getUserData(callback, errorCallback);
                } else {
                    Debug.err(TAG, "Failed to signIn user with email and password: " + task.getException());

                    // The raw exception is converted so callers can read the FirebaseAuthErrorCode
                    // value from the ServerError.
                    errorCallback.invoke(exceptionToServerError(task.getException()));
                }
            });
        } catch (Throwable t) {
            // Synchronous failures while starting sign-in reach errorCallback as the raw
            // Throwable, not as a ServerError.
            Debug.err(TAG, "Failed to login with email: " + t.getMessage());
            t.printStackTrace();
            errorCallback.invoke(t);
        }
    }

    @Override
    public void logout() {
        try {
            // Errors are only logged, so callers cannot tell whether sign-out succeeded.
            FirebaseAuth.getInstance().signOut();
        } catch (Throwable t) {
            Debug.err(TAG, "Failed to logout: " + t.getMessage());
            t.printStackTrace();
        }
    }

    @Override
    public void registerWithEmailAndPassword(String email, String password, final Callback1<FirebaseUserData> callback, final Callback1<Throwable> errorCallback) {
        try {
            FirebaseAuth auth = FirebaseAuth.getInstance();
            // Same two-step flow as login: once the account is created, the token of the current
            // user is fetched through getUserData.
            auth.createUserWithEmailAndPassword(email, password).addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    getUserData(callback, errorCallback);
                } else {
                    Debug.err(TAG, "Failed to create user with email and password: " + task.getException());

                    errorCallback.invoke(exceptionToServerError(task.getException()));
                }
            });
        } catch (Throwable t) {
            Debug.err(TAG, "Failed to register with email: " + t.getMessage());
            t.printStackTrace();
            errorCallback.invoke(t);
        }
    }
}
