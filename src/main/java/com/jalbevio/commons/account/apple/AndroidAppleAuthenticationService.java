/*
 * Android implementation of AppleAuthenticationService that reports Apple sign-in as unavailable
 * and answers every request through its callback with an IllegalStateException, so callers get a
 * failure rather than a result.
 */
package com.jalbevio.commons.account.apple;

import org.robovm.pods.Callback2;

class AndroidAppleAuthenticationService implements AppleAuthenticationService {

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public void isAuthenticated(AppleAuthenticationCredentials loadedCredentials, Callback2<Boolean, Exception> callback) {
        callback.invoke(false, new IllegalStateException("Apple authentication is not available on Android!"));
    }

    @Override
    public void login(Callback2<AppleAuthenticationCredentials, Exception> callback) {
        callback.invoke(null, new IllegalStateException("Apple authentication is not available on Android!"));
    }
}
