/*
 * Stand-in for Google Sign-In (com.google.android.gms:play-services-auth), which cannot be reached
 * here; this is not Google's code. The account signed in last is kept for the life of the
 * process; at the start there is none.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Scope;

public final class GoogleSignIn {

    private static GoogleSignInAccount lastSignedInAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        // Forgotten when the process ends; Play services keeps the last account across restarts.
        return lastSignedInAccount();
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
        if (account == null) {
            return false;
        }
        for (Scope scope : scopes) {
            if (!account.grantedScopes.contains(scope)) {
                return false;
            }
        }
        return true;
    }

    static synchronized GoogleSignInAccount lastSignedInAccount() {
        return lastSignedInAccount;
    }

    static synchronized void setLastSignedInAccount(GoogleSignInAccount account) {
        lastSignedInAccount = account;
    }

    /** The scopes the sign-in Intent asked for, as the result Intent carries them back. */
    static Scope[] requestedScopes(Intent data) {
        String[] uris = data.getStringArrayExtra(GoogleSignInClient.EXTRA_SCOPES);
        if (uris == null) {
            return GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN.getScopeArray();
        }
        Scope[] scopes = new Scope[uris.length];
        for (int i = 0; i < uris.length; i++) {
            scopes[i] = new Scope(uris[i]);
        }
        return scopes;
    }
}
