/*
 * Platform-neutral account operations backed by Firebase; login and registration report through
 * separate success and error callbacks, and fetchInstanceId delivers an installation identifier
 * through a callback.
 */
package com.jalbevio.commons.account.firebase;

import org.robovm.pods.Callback1;

public interface FirebaseAccountService {
    void fetchInstanceId(Callback1<String> callback);

    boolean isAuthenticated();

    void loginWithEmailAndPassword(String email, String password, Callback1<FirebaseUserData> callback, Callback1<Throwable> errorCallback);

    void logout();

    void registerWithEmailAndPassword(String email, String password, Callback1<FirebaseUserData> callback, Callback1<Throwable> errorCallback);
}
