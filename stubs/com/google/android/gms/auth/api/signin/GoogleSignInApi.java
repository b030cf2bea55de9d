/*
 * Stand-in for Google Sign-In (com.google.android.gms:play-services-auth), which cannot be reached
 * here; this is not Google's code. No Google account can sign in here: the sign-in activity is
 * not on this device. A result Intent tells a success only when it names the account's e-mail in
 * the extra EXTRA_ACCOUNT_EMAIL (as a test may deliver it); otherwise sign-in was cancelled.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {

    public static final String EXTRA_ACCOUNT_EMAIL = "googleSignInAccount";

    static final int SUCCESS = 0;
    static final int SIGN_IN_REQUIRED = 4;
    static final int SIGN_IN_CANCELLED = 12501;

    public GoogleSignInApi() {
    }

    /** Null when there is no result Intent. */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) {
            return null;
        }
        String email = data.getStringExtra(EXTRA_ACCOUNT_EMAIL);
        if (email == null) {
            return new GoogleSignInResult(null, new Status(SIGN_IN_CANCELLED, "Sign in cancelled"));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(email, GoogleSignIn.requestedScopes(data));
        GoogleSignIn.setLastSignedInAccount(account);
        return new GoogleSignInResult(account, new Status(SUCCESS, null));
    }
}
