/*
 * Platform-specific Apple sign-in backend; both asynchronous methods report through callbacks that
 * receive either a value or an exception.
 */
package com.jalbevio.commons.account.apple;

import org.robovm.pods.Callback2;

interface AppleAuthenticationService {
    boolean isAvailable();

    void isAuthenticated(AppleAuthenticationCredentials credentials, Callback2<Boolean, Exception> callback);

    void login(Callback2<AppleAuthenticationCredentials, Exception> callback);
}
