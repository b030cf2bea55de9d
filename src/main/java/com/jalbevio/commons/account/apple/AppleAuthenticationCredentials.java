/*
 * Immutable holder for the user identifier, email and name from an Apple sign-in;
 * AppleAuthenticationManager stores it in preferences and requires a non-null user.
 */
package com.jalbevio.commons.account.apple;

public final class AppleAuthenticationCredentials {

    public final String user;
    public final String email;
    public final String name;

    private AppleAuthenticationCredentials() {
        this.user = null;
        this.email = null;
        this.name = null;
    }

    AppleAuthenticationCredentials(String user, String email, String name) {
        this.user = user;
        this.email = email;
        this.name = name;
    }
}
