/*
 * Apple sign-in backend that always reports itself available and authenticated, and completes
 * every login at once with fixed test credentials and no error, so the manager's flow runs without
 * a real sign-in.
 */
package com.jalbevio.commons.account.apple;

import org.robovm.pods.Callback2;

class HeadlessAppleAuthenticationService implements AppleAuthenticationService {

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void isAuthenticated(AppleAuthenticationCredentials loadedCredentials, Callback2<Boolean, Exception> callback) {
        callback.invoke(true, null);
    }

    @Override
    public void login(Callback2<AppleAuthenticationCredentials, Exception> callback) {
        callback.invoke(new AppleAuthenticationCredentials("TEST_USER", "test@mail.com", "John Smith"), null);
    }
}
