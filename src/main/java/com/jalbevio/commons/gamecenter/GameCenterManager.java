/*
 * Singleton front for game-center calls that forwards each call to a platform-specific
 * GameCenterService resolved through Platform on first use. Achievement calls take separate
 * Android and iOS ids and pick one by the running libGDX application type, so any non-Android type
 * gets the iOS id.
 */
package com.jalbevio.commons.gamecenter;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

import org.robovm.pods.Callback1;
import org.robovm.pods.Platform;

/**
 * Manager for GameCenter calls.
 * Android: Google Play Services, other platforms: GameCenter
 */
public final class GameCenterManager {

	static final String TAG = "GameCenterManager";
	
	/**
	 * Created on the first getInstance call, without synchronization.
	 */
	private static GameCenterManager instance;

	public static GameCenterManager getInstance() {
		if (instance == null) {
			instance = new GameCenterManager();
		}

		return instance;
	}

	private GameCenterService service;

	/**
	 * Lookup is deferred until the first forwarded call, so building the manager does not touch
	 * Platform.
	 */
	private GameCenterService service() {
		if (service == null) {
			service = Platform.getPlatform().getInstance(GameCenterService.class);
		}

		return service;
	}

	private GameCenterManager() {
	}

	public void enable(Callback1<Boolean> callback) {
		service().enable(callback);
	}

	public boolean isLoggedIn() {
		return service().isLoggedIn();
	}

	public void login(Callback1<Boolean> callback) {
		service().login(callback);
	}

	public void showAchievements() {
		service().showAchievements();
	}

	public void unlockAchievement(String androidId, String iosId) {
		service().unlockAchievement(Gdx.app.getType() == Application.ApplicationType.Android ? androidId : iosId);
	}

	public void updateAchievement(String androidId, String iosId, int numSteps, int totalSteps) {
		service().updateAchievement(Gdx.app.getType() == Application.ApplicationType.Android ? androidId : iosId, numSteps, totalSteps);
	}

}
