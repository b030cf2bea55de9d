package com.jalbevio.commons.screens;

/**
 * Told by the Transitioner when a transition between two screens starts.
 */
public interface TransitionListener {

	/**
	 * Called as the transition starts; duration is its full length.
	 */
	void onTransition(AbstractScreen from, AbstractScreen to, Transition transition, float duration, boolean reverse);

}
