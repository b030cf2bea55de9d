package com.jalbevio.commons.facebook;

import com.jalbevio.commons.AppConfig;
import com.jalbevio.commons.account.AbstractAccountData;
import com.jalbevio.commons.account.AccountManager;
import com.jalbevio.commons.account.AccountProvider;
import com.jalbevio.commons.facebook.friends.FacebookFriendsManager;
import com.jalbevio.commons.facebook.invite.FacebookInviteManager;
import com.jalbevio.commons.localization.CL;
import com.jalbevio.commons.notifications.NotificationUtils;
import com.jalbevio.commons.scene.AppNotification;
import com.jalbevio.commons.util.Debug;
import com.jalbevio.commons.util.StringUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.robovm.pods.Callback2;
import org.robovm.pods.Platform;
import org.robovm.pods.Util;

/**
 * Central entry point for Facebook operations. Use the {@code getInstance()} method to get a reference to this class.
 */
public final class FacebookManager {

  /**
   * Used as the log tag here and by FacebookUserPicManager, which logs under the same tag.
   */
  static final String TAG = FacebookManager.class.getSimpleName();
  private static FacebookManager instance;

  private FacebookService service;
  private final FacebookFriendsManager  friends = new FacebookFriendsManager();
  private final FacebookInviteManager   invites = new FacebookInviteManager();
  private final FacebookUserPicManager  userPics = new FacebookUserPicManager();
  /**
   * Listeners are only added, never removed, and every one is called on each connect and
   * disconnect in the order it was registered.
   */
  private final Array<Callback2<Boolean, Boolean>>  connectListeners = new Array<Callback2<Boolean, Boolean>>();

  private FacebookManager() {}

  /**
   * Gets a reference to this class. Recommended way to get a reference.
   *
   * @return the instance of this class.
   */
  public static FacebookManager getInstance() {
    // Lazy creation with no locking, so the first call is expected to come from a single thread.
    if (instance == null) {
      instance = new FacebookManager();
    }
    return instance;
  }

  /**
   * Links current user account with {@link AccountProvider#Facebook}.
   */
  private void linkWithAccount() {
    // Both values come from the stored profile in FacebookSettings, not from the live session
    // profile.
    String facebookId = FacebookManager.getInstance().getUserProfile().getId();
    String token = FacebookManager.getInstance().getUserProfile().getAccessToken();
    // Linking is skipped without notice to the caller when either value is missing, so connect
    // listeners may fire while the account stays unlinked.
    if (StringUtils.isEmpty(facebookId) || StringUtils.isEmpty(token)) {
      Debug.err(TAG, "PROVIDER LINKING: Failed: Facebook ID or access token == null");
      return;
    }
    AccountManager.getInstance().linkWithProvider(AccountProvider.Facebook, facebookId);
  }

  private void onConnect(boolean connected, boolean firstTime) {
    // The callbacks run synchronously on the calling thread, and a callback that throws stops the
    // rest from being called.
    for (Callback2<Boolean, Boolean> callback : connectListeners) {
      callback.invoke(connected, firstTime);
    }
  }

  private FacebookService service() {
    if (service == null) {
      // Resolved lazily on first use, because the platform implementation may not be registered
      // when the manager is created.
      service = Platform.getPlatform().getInstance(FacebookService.class);
    }
    return service;
  }

  /**
   * Returns current logged in Facebook user profile or null if actually not logged in.
   */
  FacebookUserProfile getCurrentProfile() {
    return service().getCurrentProfile();
  }

  /** @return {@link FacebookFriendsManager}. */
  public FacebookFriendsManager getFriendsManager() {
    return friends;
  }

  /** @return {@link FacebookInviteManager}. */
  public FacebookInviteManager getInviteManager() {
    return invites;
  }

  /** @return {@link FacebookUserPicManager}. */
  public FacebookUserPicManager getUserPicsManager() {
    return userPics;
  }

  /**
   * @return the stored user profile from {@link FacebookSettings#getUserProfile()}.
   */
  public FacebookUserProfile getUserProfile() {
    return FacebookSettings.getInstance().getUserProfile();
  }

  /**
   * Can be used to determine if a Facebook session has been established.
   * 
   * @return if a Facebook session is active.
   */
  public boolean isLoggedIn() {
    return service().isLoggedIn();
  }

  /**
   * Determines, if the user has already logged in with Facebook before.
   * 
   * @return if the user used to use Facebook or not.
   */
  public boolean isRegistered() {
    return FacebookSettings.getInstance().isRegistered();
  }

  /**
   * Login user with read permissions of app-config {@link AppConfig#facebookConfig} (same as
   * {@code login(FacebookLoginListener)} with null).
   */
  public void login() {
    login(null);
  }

  /**
   * Logout user from Facebook.
   */
  public void logout() {
    // The flag is cleared before the service logout, and listeners hear of the disconnect last,
    // with firstTime always false.
    FacebookSettings.getInstance().setUseFacebook(false);
    service().logout();
    onConnect(false, false);
  }

  /**
   * <p>
   * Register a listener for connect/disconnect event. Listener is called if user <br/>
   * <ul>
   * <li>logs in successfully
   * <li>logs out
   * </ul>
   * 
   * @param listener Callback arg0: boolean is-connected-to-facebook, arg1: boolean is-first-time-registration
   */
  public void registerConnectListener(Callback2<Boolean, Boolean> listener) {
    connectListeners.add(listener);
  }

  /**
   * Execute multiple Facebook requests at once. See {@code FacebookRequest.Builder}
   * 
   * @param requests the {@link FacebookRequest}s to execute.
   */
  public void request(FacebookRequest... requests) {
    service().request(requests);
  }

  /**
   * Show Facebook invite/request dialog, to send invitations and requests to other users of Facebook.
   * 
   * @param request setup for the game request dialog.
   */
  public void requestGameDialog(FacebookGameRequest request) {
    service().requestGameDialog(request);
  }

  /**
   * Request the user's name and email address and store the email address in the user profile.
   */
  public void requestMe() {
    requestMe(true);
  }

  /**
   * Request permissions, which are not granted yet.
   * 
   * @param permissions Array of permissions to request.
   * @param listener Will get notified on Failure or Success.
   */
  public void requestPermissionsIfNecessary(final List<String> permissions, final FacebookRequestListener listener) {
    // Without a session the permission query cannot run, so the listener gets onError right away.
    if (!isLoggedIn()) {
      if (listener != null) {
        listener.onError();
      }
      return;
    }

    // request "me/permissions"
    FacebookRequest request = new FacebookRequest.Builder().path("me/permissions").httpMethod("GET")
        .listener(new FacebookRequestListener() {
          public void onSuccess(JsonValue response) {

            // Iterate JSON Array of permissions and their status granted/declined.
            // Remove those, that are already granted, from those that needs to be requested.
            List<String> permissionsToRequest = new ArrayList<String>(permissions);
            // Walks the "data" array through its sibling links. If the array is missing or empty,
            // nothing is removed and every permission gets requested again.
            JsonValue it = response.getChild("data");
            while (it != null) {
              String permission = it.getString("permission", null);
              String status = it.getString("status", null);
              if ("granted".equals(status)) {
                // Only an exact "granted" status counts. Declined or unknown entries stay in the
                // list to be requested.
                permissionsToRequest.remove(permission);
              }
              it = it.next;
            }

            // All permissions already granted.
            if (permissionsToRequest.size() == 0) {
              // Success carries a null response because nothing new was fetched.
              if (listener != null) {
                listener.onSuccess(null);
              }
            }
            // One or more permission were restricted by the user.
            else {
              // Re-request only those, that need to be granted.
              service().login(permissionsToRequest, new FacebookLoginListener() {
                public void onSuccess(FacebookUserProfile profile, Set<String> declined) {
                  if (listener != null) {
                    // Any permission declined during the re-request, even one outside the
                    // requested list, is reported as an error.
                    if (declined != null && declined.size() > 0) {
                      listener.onError();
                    } else {
                      listener.onSuccess(null);
                    }
                  }
                }

                @Override
                public void onError() {
                  if (listener != null) {
                    listener.onError();
                  }
                }

                @Override
                public void onCancel() {
                  if (listener != null) {
                    listener.onCancel();
                  }
                }
              });
            }

          }

          public void onError() {
            if (listener != null) {
              listener.onError();
            }
          }

          public void onCancel() {
            if (listener != null) {
              listener.onCancel();
            }
          }
        }).build();

    request(request);
  }

  /**
   * Sets new {@link FacebookUserProfile} for the current user and stores its Facebook ID in the account data.
   * 
   * @param profile The new user profile.
   */
  public void setUserProfile(FacebookUserProfile profile) {
    setUserProfile(profile, true);
  }

  private void requestMe(final boolean saveData) {
    Map<String, String> params = new HashMap<String, String>();
    // Only name and email are asked for, but only the email is read from the reply.
    params.put("fields", "name, email");
    FacebookRequest request = new FacebookRequest.Builder().path("me").parameters(params)
        .listener(new FacebookRequestListener() {
          public void onSuccess(JsonValue response) {
            String email = response.getString("email", null);
            FacebookUserProfile userProfile = getUserProfile();
            // The profile is changed only when a non-null email differs from the stored one, which
            // avoids a needless save.
            if (email != null && !email.equals(userProfile.getMail())) {
              userProfile.setMail(email);
              // When saveData is false, the mail sits only on the profile object that was already
              // stored and is not written back.
              if (saveData) {
                FacebookSettings.getInstance().setUserProfile(userProfile);
              }
            }
          }

          public void onError() {}

          public void onCancel() {}
        }).build();
    request(request);
  }

  private void setUserProfile(FacebookUserProfile profile, boolean saveData) {
    if (profile != null) {
      // The profile is stored whether or not its ID is set. Only the account provider ID depends
      // on a non-null ID.
      FacebookSettings.getInstance().setUserProfile(profile);
      boolean accountChanged = false;
      AbstractAccountData account = AbstractAccountData.getInstance();
      if (profile.getId() != null && !profile.getId().equals(account.getProviderId(AccountProvider.Facebook))) {
        accountChanged = true;
        account.setProviderId(AccountProvider.Facebook, profile.getId());
      }
      // The account is saved only when the Facebook ID really changed, so a repeat login with the
      // same ID causes no write.
      if (accountChanged && saveData) {
        AccountManager.getInstance().saveData();
      }
    }
  }

  /**
   * Login user with default read permissions of app-config {@link AppConfig#facebookConfig}. When already logged in,
   * the listener gets notified right away with the stored user profile.
   * <br/>
   * <br/>
   * Method also takes care of provider linking and authentication of the account.
   * 
   * @param listener The {@link FacebookLoginListener}, to get notified of success/error while setting up the connection.
   */
  public void login(final FacebookLoginListener listener) {
    // Already logged in, just return response as if successful login
    if (isLoggedIn()) {
      Debug.log(TAG, "FACEBOOK LOGIN: Already logged in");

      // With no listener, the already-logged-in path does nothing, not even linking.
      if (listener != null) {
        // Link account with Facebook, if not linked yet.
        if (!AccountManager.getInstance().isLinkedWithProvider(AccountProvider.Facebook)) {
          linkWithAccount();
        }

        // Passes the stored profile with declined set to null, as if no permission had been
        // declined.
        listener.onSuccess(getUserProfile(), null);
      }
    }
    // Login to Facebook
    else {
      final String[] readPermission = AppConfig.getInstance().getFacebookConfig().readPermissions;
      // Login cannot go ahead without configured read permissions, so a missing config fails fast
      // here.
      Util.requireNonNull(readPermission, "facebook readPermissions must be configured in app-config.json!");
      Debug.log(TAG, "FACEBOOK LOGIN: With read permissions " + Arrays.toString(readPermission));
      service().login(Arrays.asList(readPermission), new FacebookLoginListener() {
        public void onSuccess(FacebookUserProfile profile, Set<String> declined) {

          // Validate required permissions.
          String[] required = AppConfig.getInstance().getFacebookConfig().requiredPermissions;
          // A null declined set counts as nothing declined, so the required check is skipped.
          if (required != null && declined != null) {
            boolean failed = false;
            for (String permission : required) {
              if (declined != null && declined.contains(permission)) {
                failed = true;
                break;
              }
            }
            if (failed) {
              Debug.err(TAG, "FACEBOOK LOGIN: Failed with declined permissions " + declined);
              // Ends the new session so that a half-authorized login is not kept.
              service().logout();
              NotificationUtils.showNotification(AppNotification.NotificationType.Warning,
                  CL.loc("notification.error.facebook.permissions"));

              if (listener != null) {
                listener.onError();
              }
              return;
            }
          }

          Debug.log(TAG, "FACEBOOK LOGIN: Success");
          // Read before setRegistered so that the first-time flag given to listeners shows the
          // state before this login.
          boolean firstRegistration = !FacebookSettings.getInstance().isRegistered();
          if (firstRegistration) {
            FacebookSettings.getInstance().setRegistered();
          }

          // Request to get mail address?
          boolean requestMail = true;
          if (declined != null && declined.contains("email")) {
            requestMail = false;
          }

          // Request to get friends data?
          boolean requestFriends = false;
          // Friends are fetched only when user_friends was asked for and was not declined.
          if (ArrayUtils.contains(readPermission, "user_friends")) {
            if (declined == null || !declined.contains("user_friends")) {
              requestFriends = true;
            }
          }

          // Sets the user data.
          if (profile != null) {
            // The profile is saved now only when no email request follows. Otherwise requestMe
            // saves it once the email arrives.
            setUserProfile(profile, !requestMail);
          }

          // If email data is requested, update the profile as soon as it arrives, do not re-save here again.
          if (requestMail) {
            requestMe();
          }

          // If facebook friend data is requested, let's fetch it to have it immediately available.
          if (requestFriends) {
            friends.requestFriends(FacebookGameRequest.Filter.None, null);
          }

          // Update app storage variables.
          FacebookSettings.getInstance().setUseFacebook(true);

          // The caller hears of success before connect listeners run and before the account is
          // authenticated or linked.
          if (listener != null) {
            listener.onSuccess(profile, declined);
          }

          // Also update account settings stuff (for our servers).
          onConnect(true, firstRegistration);
          // A returning, already-linked user is authenticated again, and every other case falls
          // through to linking.
          if (!firstRegistration && AccountManager.getInstance().isLinkedWithProvider(AccountProvider.Facebook)) {
            AccountManager.getInstance().authenticate();
          } else {
            linkWithAccount();
          }
        }

        public void onError() {
          NotificationUtils.showNotification(AppNotification.NotificationType.Warning,
              CL.loc("notification.error.facebook.login"));

          if (listener != null) {
            listener.onError();
          }
        }

        public void onCancel() {
          if (listener != null) {
            listener.onCancel();
          }
        }
      });
    }
  }
}
