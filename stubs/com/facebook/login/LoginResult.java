/*
 * Stand-in for the Facebook SDK (com.facebook.android:facebook-login), whose servers cannot be
 * reached here; this is not Meta's code. A plain sign-in: see login/LoginManager.
 */
package com.facebook.login;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** The outcome of a login: the permissions declined by it. */
public class LoginResult {
    /**
     * Only declined permissions are kept here; the SDK's result also carries the access token.
     */
    private final Set<String> recentlyDeniedPermissions;

    public LoginResult(Set<String> recentlyDeniedPermissions) {
        this.recentlyDeniedPermissions = Collections.unmodifiableSet(new HashSet<>(recentlyDeniedPermissions));
    }

    public Set<String> getRecentlyDeniedPermissions() {
        return recentlyDeniedPermissions;
    }
}
