package com.jalbevio.commons.screens;

/**
 * What a screen tells the screen manager and transitions about itself.
 */
public interface Transitioning {

	/**
	 * True if a banner ad should be shown while this screen is shown.
	 */
	boolean hasBannerAd();

	/**
	 * True if the navigation bar is shown with this screen.
	 */
	boolean displaysNavigationBar();

}
