/*
 * Stand-in for Google Sign-In (com.google.android.gms:play-services-auth), which cannot be reached
 * here; this is not Google's code.
 */
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

public final class Auth {

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();

    private Auth() {
    }
}
