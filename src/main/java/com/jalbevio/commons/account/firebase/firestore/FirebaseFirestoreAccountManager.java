/*
 * Keeps an anonymous Firebase account for the device. It registers with a random email that also
 * serves as the password, logs in later with those stored credentials, and reads and writes
 * account data in a "users" Firestore document keyed by the user id. authenticate runs only with
 * privacy consent and chooses register, login or nothing. The shared authenticating flag stops
 * overlapping register and login attempts, and most failures reschedule authenticate after
 * RETRY_AUTHENTICATION_INTERVAL. Linking a Facebook or Apple id looks for an existing user with
 * that id; if one is found, it adopts that user's credentials and data, then authenticates again.
 */
package com.jalbevio.commons.account.firebase.firestore;

import com.jalbevio.commons.AppConfig;
import com.jalbevio.commons.CommonsData;
import com.jalbevio.commons.account.AbstractAccountData;
import com.jalbevio.commons.account.AccountManager;
import com.jalbevio.commons.account.AccountProvider;
import com.jalbevio.commons.account.AuthenticationData;
import com.jalbevio.commons.account.apple.AppleAuthenticationManager;
import com.jalbevio.commons.account.firebase.FirebaseAccountService;
import com.jalbevio.commons.account.firebase.FirebaseAuthErrorCode;
import com.jalbevio.commons.account.firebase.FirebaseUserData;
import com.jalbevio.commons.facebook.FacebookManager;
import com.jalbevio.commons.privacy.PrivacyManager;
import com.jalbevio.commons.server.ServerError;
import com.jalbevio.commons.server.firebase.firestore.Firestore;
import com.jalbevio.commons.server.firebase.firestore.FirestoreCollection;
import com.jalbevio.commons.server.firebase.firestore.FirestoreDocumentSnapshot;
import com.jalbevio.commons.util.Debug;
import com.jalbevio.commons.util.StringUtils;
import com.jalbevio.commons.util.TimerUtils;

import java.util.Map;

import org.robovm.pods.Callback1;
import org.robovm.pods.Platform;

public class FirebaseFirestoreAccountManager extends AccountManager {

    /**
     * Delay handed to TimerUtils.schedule before authenticate is retried after a failed login or
     * registration.
     */
    private static final float RETRY_AUTHENTICATION_INTERVAL = 30;

    /**
     * Both fields are created lazily by service() and users(), so read them only through those
     * methods.
     */
    private FirebaseAccountService service;
    private FirestoreCollection users;

    public FirebaseFirestoreAccountManager() {
        super();

        // A Facebook disconnect triggers logout and re-authentication for as long as this manager
        // exists.
        FacebookManager.getInstance().registerConnectListener(this::onFacebookConnectChanged);
    }

    @Override
    public void authenticate() {
        // Without consent, nothing happens and no retry is scheduled.
        if (!PrivacyManager.getInstance().hasConsent()) {
            return;
        }

        if (!isRegistered()) {
            // sendAnalytics is true only if CommonsData has not yet recorded a registration, so
            // that flag is set just once.
            register(!CommonsData.getInstance().isRegistered());
        } else if (!isAuthenticated()) {
            login();
        } else {
            Debug.log(TAG, "User already authenticated.");
        }
    }

    private void completeProviderLinking(FirebaseFirestoreAccountFunctions.QueryUserResponse response) {
        // The found user's login becomes both email and password, which matches the rule in
        // isRegistered.
        String email = response.data.getLogin();
        AuthenticationData authenticationData = AuthenticationData.getInstance();
        authenticationData.setEmail(email);
        authenticationData.setPassword(email);

        AbstractAccountData localData = AbstractAccountData.getInstance();
        localData.updateFromRegistration(response.data);

        // Logging out drops the old session, so authenticate below takes the login branch with the
        // new credentials instead of reporting that the user is already authenticated.
        if (isAuthenticated()) {
            service().logout();
        }

        authenticationData.setUserId(response.id);

        // Clears the inherited load and store tracking so nothing recorded for the previous user
        // carries over.
        lastLoadTime = 0;
        lastStoreTime = 0;
        lastStoredData = null;

        // isRegistered is now true, so this logs in as the linked user, or does nothing without
        // consent.
        authenticate();

        Debug.log(TAG, "PROVIDER LINKING: Success! Synchronized data with existing user.");
    }

    private void deleteDataExecute(Callback1<Throwable> rh) {
        if (isAuthenticated()) {
            try {
                users().document(AuthenticationData.getInstance().getUserId()).delete(rh);
            } catch (Throwable t) {
                rh.invoke(t);
            }
        } else {
            rh.invoke(new IllegalStateException("Not authenticated!"));
        }
    }

    private boolean isAuthenticated() {
        AuthenticationData data = AuthenticationData.getInstance();
        // Requires both a live service session and a stored token; a session without a token
        // counts as not authenticated.
        return service().isAuthenticated() && data.getUserToken() != null;
    }

    @Override
    public boolean isRegistered() {
        AuthenticationData authenticationData = AuthenticationData.getInstance();
        // Credentials count as registered only when email is non-null and the password equals it;
        // any other pair leads authenticate to register a new account.
        return authenticationData.getEmail() != null && authenticationData.getEmail().equals(authenticationData.getPassword());
    }

    @Override
    public void linkWithProvider(AccountProvider provider, String id) {
        if (!StringUtils.isEmpty(id)) {
            // Any provider other than Facebook is queried by appleId.
            final String queryArgument = provider == AccountProvider.Facebook ?
                    "facebookId" : "appleId";
            final String opArgument = "==";

            FirebaseFirestoreAccountFunctions.queryUser(queryArgument, opArgument, id, (response, t) -> {
                // The provider is stored as linked whether the query fails, finds nothing or finds
                // a user.
                storeLinkedProvider(provider);

                if (response != null && response.data != null) {
                    // When a current user exists, its document is deleted first, but
                    // completeProviderLinking runs whatever deleteError is.
                    if (AuthenticationData.getInstance().getUserId() != null) {
                        Debug.log(TAG, String.format("PROVIDER LINKING: User found for %s %s %s! Deleting old user now...",
                                queryArgument, opArgument, id));
                        deleteDataExecute(deleteError -> {
                            completeProviderLinking(response);
                        });
                    } else {
                        Debug.log(TAG, String.format("PROVIDER LINKING: User found for %s %s %s!", queryArgument, opArgument, id));
                        completeProviderLinking(response);
                    }
                } else {
                    if (t != null) {
                        Debug.err(TAG, "PROVIDER LINKING: Failed to find provider ID: " + t);
                    } else {
                        Debug.log(TAG, "PROVIDER LINKING: Completed, but no user with this provider ID found!");
                    }
                    // With no match or a failed query, the current account is kept and only
                    // authenticated.
                    authenticate();
                }
            });

        } else {
            // With an empty or null id, nothing is queried or stored.
            Debug.err(TAG, "PROVIDER LINKING: Failed: Provider ID == null");
        }
    }

    private void login() {

        // The flag is shared with register, so while either is in flight a second call is dropped,
        // not queued.
        if (authenticating) {
            return;
        }

        authenticating = true;
        Debug.log(TAG, "LOGIN...");

        loginWithEmailExecute();
    }

    private void loginWithEmailExecute() {
        AuthenticationData authenticationData = AuthenticationData.getInstance();
        service().loginWithEmailAndPassword(authenticationData.getEmail(), authenticationData.getPassword(), (user) -> {
            updateAuthenticationData(user);
            Debug.log(TAG, "LOGIN: Success");

            // The flag is cleared before loadData so that later authentication calls are not
            // blocked.
            authenticating = false;

            loadData();
        }, (e) -> {
            authenticating = false;
            // Invalid stored credentials are abandoned for a fresh registration; any other error
            // retries later with the same credentials.
            if (e instanceof ServerError && ((ServerError) e).getCode() == FirebaseAuthErrorCode.INVALID_CREDENTIALS) {
                Debug.err(TAG, "LOGIN: User credentials are invalid!");
                register(false);
            } else {
                Debug.err(TAG, "LOGIN: Failed: " + e);

                scheduleRetryAuthentication();
            }
        });
    }

    private void onFacebookConnectChanged(Boolean isConnected, Boolean firstTime) {
        // Reacts only when Facebook is disconnected and no Apple login is active; firstTime is not
        // consulted.
        if (isConnected || AppleAuthenticationManager.getInstance().isLoggedIn()) {
            return;
        }

        if (isAuthenticated()) {
            service().logout();
        }

        authenticate();
    }

    private void register(boolean sendAnalytics) {
        if (authenticating) {
            return;
        }

        authenticating = true;

        String domain = AppConfig.getInstance().getFirebaseConfig().mailDomain;
        // The random address serves as both login and password
        String email = StringUtils.generateRandomString("1234567890abcdef", 16) + "@" + domain;

        Debug.log(TAG, "REGISTER...");
        service().registerWithEmailAndPassword(email, email, (user) -> {
            // The id and token must be stored before saveDataExecute, which checks isAuthenticated
            // and writes under the user id.
            updateAuthenticationData(user);

            AuthenticationData authenticationData = AuthenticationData.getInstance();
            authenticationData.setEmail(email);
            authenticationData.setPassword(email);

            AbstractAccountData accountData = AbstractAccountData.getInstance();
            accountData.setLogin(email);

            Debug.log(TAG, "REGISTER: Success");

            if (sendAnalytics) {
                CommonsData.getInstance().setRegistered();
            }

            // Writes the first account document; if that fails, the flag is cleared and
            // AccountManager's saveData is called.
            saveDataExecute(accountData, () -> {
                // on success
                authenticating = false;
            }, (t) -> {
                // on failure
                if (t != null) {
                    t.printStackTrace();
                }

                authenticating = false;
                saveData();
            });
        }, (e) -> {
            // On an address collision it retries at once with a new random address; the flag must
            // be cleared first, or the recursive call would return immediately.
            if (e instanceof ServerError && ((ServerError) e).getCode() == FirebaseAuthErrorCode.EMAIL_ALREADY_IN_USE) {
                // User already exists, retry...
                Debug.err(TAG, "REGISTER: Failed: Email already in use. Retry with new email...");
                authenticating = false;
                register(sendAnalytics);
            } else {
                Debug.err(TAG, "REGISTER: Failed: " + e);
                authenticating = false;

                scheduleRetryAuthentication();
            }
        });
    }

    private void scheduleRetryAuthentication() {
        TimerUtils.schedule(this::authenticate, RETRY_AUTHENTICATION_INTERVAL);
    }

    private FirebaseAccountService service() {
        if (service == null) {
            // Resolved from the platform on first use.
            service = Platform.getPlatform().getInstance(FirebaseAccountService.class);
        }

        return service;
    }

    private void updateAuthenticationData(FirebaseUserData user) {

        AuthenticationData authenticationData = AuthenticationData.getInstance();
        AbstractAccountData localData = AbstractAccountData.getInstance();

        if (user.name != null) {
            authenticationData.setUsername(user.name);
        }

        // The server email fills the login only when none is set, so an existing login is kept.
        if (user.email != null && localData.getLogin() == null) {
            localData.setLogin(user.email);
        }

        if (user.uid != null) {
            authenticationData.setUserId(user.uid);
        }

        if (user.token != null) {
            authenticationData.setUserToken(user.token);
        }
    }

    private FirestoreCollection users() {
        if (users == null) {
            // All account documents sit in the "users" collection, keyed by user id.
            users = Firestore.getDatabase().collection("users");
        }

        return users;
    }

    @Override
    protected <T extends AbstractAccountData> void loadDataExecute(Callback1<T> rh, Callback1<Throwable> erh) {
        if (isAuthenticated()) {
            try {
                final String userId = AuthenticationData.getInstance().getUserId();
                users().document(userId).get((FirestoreDocumentSnapshot snapshot, Throwable t) -> {
                    // Only an existing snapshot with no error is converted to the configured
                    // account class; a missing document is reported as an error rather than as
                    // empty data.
                    if (snapshot != null && snapshot.exists() && t == null) {
                        rh.invoke((T) snapshot.toObject(AppConfig.getInstance().getAccountClass()));
                    } else if (t != null) {
                        erh.invoke(t);
                    } else {
                        erh.invoke(new IllegalStateException("No data snapshot found for user " + userId));
                    }
                });
            } catch (Throwable t) {
                // Exceptions thrown while building the request reach the same error callback as
                // asynchronous failures.
                erh.invoke(t);
            }
        } else {
            erh.invoke(new IllegalStateException("Not authenticated!"));
        }
    }

    @Override
    protected <T extends AbstractAccountData> void saveDataExecute(T data, Runnable rh, Callback1<Throwable> erh) {
        if (isAuthenticated()) {
            try {
                // Success and failure arrive in one callback and are told apart by a null
                // throwable.
                users().document(AuthenticationData.getInstance().getUserId()).set(data, (t) -> {
                    if (t == null) {
                        rh.run();
                    } else {
                        erh.invoke(t);
                    }
                });
            } catch (Throwable t) {
                erh.invoke(t);
            }
        } else {
            erh.invoke(new IllegalStateException("Not authenticated!"));
        }
    }

    @Override
    protected void updateDataExecute(Map<String, Object> updates, Runnable rh, Callback1<Throwable> erh) {
        if (isAuthenticated()) {
            try {
                // Same pattern as saveDataExecute, but only the given field map is sent.
                users().document(AuthenticationData.getInstance().getUserId()).update(updates, (t) -> {
                    if (t == null) {
                        rh.run();
                    } else {
                        erh.invoke(t);
                    }
                });
            } catch (Throwable t) {
                erh.invoke(t);
            }
        } else {
            erh.invoke(new IllegalStateException("Not authenticated!"));
        }
    }
}
