/*
 * Singleton that runs Apple sign-in: it delegates to a platform-specific
 * AppleAuthenticationService, persists the returned credentials in secure preferences and links
 * the Apple user id to the account. An in-memory flag, false at startup, records whether the last
 * check of the stored credentials succeeded; create and resume rerun that check, and a negative
 * result deletes the credentials. isLoggedIn needs both the stored entry and the flag, so after
 * launch it stays false until the asynchronous check reports valid.
 */
package com.jalbevio.commons.account.apple;

import com.jalbevio.commons.Manager;
import com.jalbevio.commons.account.AbstractAccountData;
import com.jalbevio.commons.account.AccountManager;
import com.jalbevio.commons.account.AccountProvider;
import com.jalbevio.commons.storage.SecurePreferences;
import com.jalbevio.commons.storage.StorageManager;
import com.jalbevio.commons.util.Debug;

import org.robovm.pods.Callback2;
import org.robovm.pods.Platform;

public final class AppleAuthenticationManager extends Manager {

    private static final String TAG = AppleAuthenticationManager.class.getSimpleName();

    private static final String APPLE_CREDENTIALS_KEY = "appleCredentials";

    private static AppleAuthenticationManager instance;

    private AppleAuthenticationService service;
    private boolean isAuthenticationValid;

    private AppleAuthenticationManager() {}

    private AppleAuthenticationCredentials getCredentials() {
        return StorageManager.getInstance().getPreferences().getObject(APPLE_CREDENTIALS_KEY, AppleAuthenticationCredentials.class);
    }

    public static AppleAuthenticationManager getInstance() {
        if (instance == null) {
            instance = new AppleAuthenticationManager();
        }
        return instance;
    }

    /**
     * Resolved from the current Platform on first use and cached, so later calls all reach the
     * same implementation.
     */
    private AppleAuthenticationService service() {
        if (service == null) {
            service = Platform.getPlatform().getInstance(AppleAuthenticationService.class);
        }
        return service;
    }

    private void storeCredentials(AppleAuthenticationCredentials credentials) {
        SecurePreferences preferences = StorageManager.getInstance().getPreferences();
        preferences.putObject(APPLE_CREDENTIALS_KEY, credentials);
        preferences.flush();
    }

    /**
     * Nothing happens when the service is unavailable or no credentials are stored. A failed check
     * only logs and leaves isAuthenticationValid unchanged; a definite false clears the flag and
     * removes the stored credentials through logout.
     */
    private void updateAuthentication() {
        if (isAvailable()) {
            AppleAuthenticationCredentials loadedCredentials = getCredentials();
            if (loadedCredentials == null) {
                return;
            }
            service().isAuthenticated(loadedCredentials, (isValid, t) -> {
                if (t != null) {
                    Debug.log(TAG, "Apple authentication check failed: " + t);
                    return;
                }
                isAuthenticationValid = isValid;
                if (!isAuthenticationValid) {
                    logout();
                }
            });
        }
    }

    @Override
    public void create() {
        updateAuthentication();
    }

    public boolean isAvailable() {
        return service().isAvailable();
    }

    public boolean isLoggedIn() {
        return StorageManager.getInstance().getPreferences().contains(APPLE_CREDENTIALS_KEY) && isAuthenticationValid;
    }

    /**
     * An unavailable service fails at once with an IllegalStateException; the callback may be
     * null.
     */
    public void login(Callback2<AppleAuthenticationCredentials, Exception> callback) {
        if (!isAvailable()) {
            if (callback != null) {
                callback.invoke(null, new IllegalStateException("Apple authentication is not available!"));
            }
            return;
        }
        service().login((credentials, t) -> {
            // A result without a user id counts as failure, so nothing is stored or linked.
            if (credentials != null && credentials.user != null) {
                storeCredentials(credentials);

                AbstractAccountData.getInstance().setProviderId(AccountProvider.Apple, credentials.user);

                AccountManager accountManager =  AccountManager.getInstance();
                // Linking happens once per provider; later logins only refresh the stored provider
                // id.
                if (!accountManager.isLinkedWithProvider(AccountProvider.Apple)) {
                    accountManager.linkWithProvider(AccountProvider.Apple, credentials.user);
                }

                isAuthenticationValid = true;
            } else {
                if (t != null) {
                    Debug.log(TAG, "Apple login failed: " + t);
                } else {
                    Debug.log(TAG, "Apple login cancelled.");
                }
            }

            // The caller receives the service's raw pair in every case, including credentials
            // whose user is null.
            if (callback != null) {
                callback.invoke(credentials, t);
            }

            // The flag may still be true from an earlier check when this login failed, and then
            // the stored credentials are rechecked as well.
            if (isAuthenticationValid) {
                updateAuthentication();
            }
        });
    }

    /**
     * Only the stored credentials are removed; isAuthenticationValid keeps its value, and
     * isLoggedIn turns false because the key is gone.
     */
    public void logout() {
        SecurePreferences preferences = StorageManager.getInstance().getPreferences();
        preferences.remove(APPLE_CREDENTIALS_KEY);
        preferences.flush();
    }

    @Override
    public void resume() {
        updateAuthentication();
    }
}
