/*
 * Runs game-center calls with no backing service: achievement calls only log, and login sets an
 * in-memory flag and reports success.
 */
package com.jalbevio.commons.gamecenter;

import com.jalbevio.commons.util.Debug;

import org.robovm.pods.Callback1;

/**
 * Logging-only implementation for headless environment.
 */
class HeadlessGameCenterService implements GameCenterService {

	/**
	 * False until login is called, and nothing resets it afterwards.
	 */
	private boolean loggedIn;

	@Override
	public void enable(Callback1<Boolean> callback) {
		// Reports false whatever the login state, even after login has succeeded.
		if (callback != null) {
			callback.invoke(false);
		}
	}

	@Override
	public boolean isLoggedIn() {
		return loggedIn;
	}

	@Override
	public void login(Callback1<Boolean> callback) {
		Debug.log(GameCenterManager.TAG, "Logged into GameCenter.");

		// Succeeds without any prompt, so isLoggedIn is true from here on.
		loggedIn = true;
		if (callback != null) {
			callback.invoke(true);
		}
	}

	@Override
	public void showAchievements() {
		Debug.log(GameCenterManager.TAG, "Showing achievements!");
	}

	@Override
	public void unlockAchievement(String id) {
		Debug.log(GameCenterManager.TAG, "Unlocked achievement %s!", id);
	}

	@Override
	public void updateAchievement(String id, int numSteps, int totalSteps) {
		Debug.log(GameCenterManager.TAG, "Updated achievement %s with %d steps!", id, numSteps);
	}

}
