/*
 * Stand-in for the Facebook SDK (com.facebook.android:facebook-login), whose servers cannot be
 * reached here; this is not Meta's code. A plain sign-in: see login/LoginManager.
 */
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.GraphResponse;
import com.facebook.Profile;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Signs in without Facebook: every login succeeds at once for one test user, who grants every
 * permission asked for. The new token (valid for 60 days) and profile become the current ones,
 * and the registered callback gets the LoginResult.
 */
public class LoginManager {
    /** The one user this stand-in signs in. */
    private static final String TEST_USER_ID = "100000000000001";
    private static final String TEST_USER_NAME = "Test User";

    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Set<String> granted = permissions != null ? new HashSet<>(permissions) : new HashSet<>();
        AccessToken oldAccessToken = AccessToken.getCurrentAccessToken();
        if (oldAccessToken != null && !oldAccessToken.isExpired() && TEST_USER_ID.equals(oldAccessToken.getUserId())) {
            granted.addAll(oldAccessToken.getPermissions());
        }
        AccessToken accessToken = new AccessToken(UUID.randomUUID().toString(), TEST_USER_ID, granted,
                new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(60)));
        AccessToken.setCurrentAccessToken(accessToken);
        Profile.setCurrentProfile(new Profile(TEST_USER_ID, TEST_USER_NAME, null));
        if (callback != null) {
            // Nothing is declined here, so this set is always empty; the SDK reports permissions
            // the user turned down.
            callback.onSuccess(new LoginResult(Collections.emptySet()));
        }
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    /** Recovers from a request error by logging in again with the permissions already held. */
    public void resolveError(Activity activity, GraphResponse response) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        logInWithReadPermissions(activity, accessToken != null ? accessToken.getPermissions() : null);
    }
}
