/*
 * Stand-in for Google Sign-In (com.google.android.gms:play-services-auth), which cannot be reached
 * here; this is not Google's code. Silent sign-in gives the account signed in before in this
 * process, or fails with SIGN_IN_REQUIRED; the sign-in Intent names the sign-in activity, which
 * is not on this device.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    static final String SIGN_IN_ACTION = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    static final String EXTRA_SCOPES = "scopes";

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleSignIn.lastSignedInAccount();
        if (account != null && GoogleSignIn.hasPermissions(account, options.getScopeArray())) {
            return Tasks.forResult(account);
        }
        // Fails with IllegalStateException carrying the code in its message; Play services fails
        // with an ApiException.
        return Tasks.forException(new IllegalStateException("Sign in required (status " + GoogleSignInApi.SIGN_IN_REQUIRED + ")"));
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent(SIGN_IN_ACTION);
        String[] scopes = new String[options.getScopeArray().length];
        for (int i = 0; i < scopes.length; i++) {
            scopes[i] = options.getScopeArray()[i].toString();
        }
        intent.putExtra(EXTRA_SCOPES, scopes);
        return intent;
    }
}
