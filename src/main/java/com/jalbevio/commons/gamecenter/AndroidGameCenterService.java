/*
 * Backs the game-center calls on Android with Google Play Games sign-in and achievements. The
 * account is cached in a field and refreshed from GoogleSignIn's last signed-in account whenever
 * getAccount runs. Every achievement call is skipped unless isLoggedIn, which also requires the
 * games scopes. enable tries a silent sign-in, while login launches the interactive sign-in screen
 * and takes its result through a lifecycle listener that removes itself; both attach the popup
 * view on success. The activity comes from the launch activity at construction and can be replaced
 * through setActivity.
 */
package com.jalbevio.commons.gamecenter;

import android.app.Activity;
import android.content.Intent;

import com.jalbevio.commons.util.Debug;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.Gdx;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.games.Games;

import org.robovm.pods.Callback1;
import org.robovm.pods.android.ActivityConfigurable;
import org.robovm.pods.android.ActivityLifecycleListenerAdapter;
import org.robovm.pods.android.AndroidConfig;

/**
 * Implementation for handling Android version of Google Play Services.
 */
class AndroidGameCenterService implements GameCenterService, ActivityConfigurable {

	/**
	 * Request codes that mark this class's activity results; the lifecycle listener acts only on
	 * the sign-in code.
	 */
	private static final int SIGN_IN_REQUEST_CODE = 9291;
	private static final int ACHIEVEMENTS_REQUEST_CODE = 9292;

	private Activity activity;
	/**
	 * Last known account, kept when GoogleSignIn reports none, so an account obtained earlier
	 * stays in use.
	 */
	private GoogleSignInAccount account;

	AndroidGameCenterService() {
		setActivity(AndroidConfig.getLaunchActivity());
	}

	/**
	 * Prefers the latest signed-in account and falls back to the cached one; null before any
	 * sign-in.
	 */
	private GoogleSignInAccount getAccount() {
		GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(activity);
		if (signInAccount != null) {
			account = signInAccount;
		}

		return account;
	}

	private void setupPopups() {
		AndroidGraphics graphics = ((AndroidGraphics)Gdx.graphics);
		// Without a view or an account this logs an error and attaches nothing.
		if (graphics == null || graphics.getView() == null || getAccount() == null) {
			Debug.err(GameCenterManager.TAG, "AndroidGraphics are not available!");
			return;
		}

		Games.getGamesClient(activity, getAccount())
			.setViewForPopups(graphics.getView())
			.addOnSuccessListener(v -> Debug.log(GameCenterManager.TAG, "Successfully setup popups view!"));
	}

	@Override
	public void enable(Callback1<Boolean> callback) {
		// Already signed in with the games scopes: popups are attached and the callback gets true
		// synchronously.
		if (isLoggedIn()) {
			setupPopups();
			callback.invoke(true);
		}
		else {
			// Try silent login
			GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
				.silentSignIn()
				.addOnCompleteListener(activity, task -> {
					// The result arrives on a listener tied to the activity; a failure reports
					// false and does not fall back to interactive sign-in.
					if (task.isSuccessful()) {
						account = task.getResult();

						setupPopups();
						callback.invoke(true);
					}
					else {
						callback.invoke(false);
					}
				});
		}
	}

	@Override
	public boolean isLoggedIn() {
		// Relies on getAccount having just refreshed the field; an account without the games
		// scopes counts as logged out.
		return getAccount() != null && GoogleSignIn.hasPermissions(account, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN.getScopeArray());
	}

	@Override
	public void login(Callback1<Boolean> callback) {
		// A new listener is registered on every call. Each ignores results for other request codes
		// and removes itself once it has the sign-in result.
		AndroidConfig.registerActivityLifecycleListener(new ActivityLifecycleListenerAdapter() {
			@Override
			public void onActivityResult (int requestCode, int resultCode, Intent data) {
				if (requestCode != SIGN_IN_REQUEST_CODE) {
					return;
				}
				// Removed before the result is handled, so this listener never handles a later
				// sign-in result.
				AndroidConfig.unregisterActivityLifecycleListener(this);

				GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
				if (result != null && result.isSuccess()) {
					GoogleSignInAccount signInAccount = result.getSignInAccount();
					if (signInAccount != null) {
						// A success that carries no account keeps the previously cached one.
						account = signInAccount;
					}

					setupPopups();
					callback.invoke(true);
				}
				else {
					if (result != null) {
						Debug.err("Error logging into game center: " + result.getStatus().getStatusMessage());
					}
					else {
						Debug.err("Unknown error logging into game center!");
					}

					callback.invoke(false);
				}
			}
		});

		// The listener is registered above, before the sign-in screen starts, so the result is
		// already observed when it comes back.
		GoogleSignInClient signInClient = GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
		activity.startActivityForResult(signInClient.getSignInIntent(), SIGN_IN_REQUEST_CODE);
	}

	@Override
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void showAchievements() {
		if (isLoggedIn()) {
			// The achievements screen starts only if fetching its intent succeeds; logged out,
			// nothing happens.
			Games.getAchievementsClient(activity, getAccount()).getAchievementsIntent().addOnSuccessListener(intent -> {
				activity.startActivityForResult(intent, ACHIEVEMENTS_REQUEST_CODE);
			});
		}
	}

	@Override
	public void unlockAchievement(String achievementId) {
		if (isLoggedIn()) {
			Games.getAchievementsClient(activity, getAccount()).unlock(achievementId);
		}
	}

	@Override
	public void updateAchievement(String achievementId, int numSteps, int totalSteps) {
		if (isLoggedIn()) {
			// Sets progress to numSteps as an absolute count, not an increment, then reveals the
			// achievement so it shows while incomplete.
			Games.getAchievementsClient(activity, getAccount()).setSteps(achievementId, numSteps);
			Games.getAchievementsClient(activity, getAccount()).reveal(achievementId);
		}
	}

}
