package com.jalbevio.commons.gamecenter;

import org.robovm.pods.Callback1;

/**
 * The platform side of GameCenterManager, looked up through Platform (AndroidGameCenterService,
 * HeadlessGameCenterService).
 */
interface GameCenterService {

	/**
	 * Signs in silently when possible; the callback tells whether the service is usable.
	 */
	void enable(Callback1<Boolean> callback);

	/**
	 * Takes no callback, so it reports only the current state.
	 */
	boolean isLoggedIn();

	void login(Callback1<Boolean> callback);

	void showAchievements();

	void unlockAchievement(String id);

	void updateAchievement(String id, int numSteps, int totalSteps);

}
