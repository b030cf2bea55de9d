/*
 * Stand-in for Google Sign-In (com.google.android.gms:play-services-auth), which cannot be reached
 * here; this is not Google's code. A signed-in account: its e-mail and the scopes it granted.
 */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class GoogleSignInAccount {

    private final String email;
    final Set<Scope> grantedScopes;

    GoogleSignInAccount(String email, Scope[] grantedScopes) {
        this.email = email;
        this.grantedScopes = new HashSet<>(Arrays.asList(grantedScopes));
    }
}
