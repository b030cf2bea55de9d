package com.jalbevio.commons.screens;

/**
 * A bar shown above the screens, such as a status bar. Navigation forwards its calls to the bar it
 * was given, which implements this interface.
 */
public interface NavigationBar {

	/**
	 * Shows the whole bar; the back button has its own calls.
	 */
	void show();

	void hide();

	void showBackButton();

	void hideBackButton();

}
