/*
 * A single shared holder for the app's navigation bar that forwards show, hide and back-button
 * calls to it and turns its touch input on or off. The isShown and backButtonShown flags mirror
 * what was last forwarded, so repeated calls reach the bar only on a real change. setNavigationBar
 * must run before any other call except isInputEnabled, because the others dereference the bar
 * directly.
 */
package com.jalbevio.commons.screens;

import com.jalbevio.commons.scene.BaseWidgetGroup;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;

/**
 * Navigation is responsible for displaying the navigation bar.
 */
public class Navigation implements NavigationBar {

	private static Navigation instance;

	private NavigationBar navigationBar;
	private boolean isShown;
	private boolean backButtonShown;

	private Navigation(){
	}

	public static Navigation getInstance(){
		if(instance == null){
			instance = new Navigation();
		}
		return instance;
	}

	public void disableInput() {
		((Actor)navigationBar).setTouchable(Touchable.disabled);
	}

	public void enableInput() {
		((Actor)navigationBar).setTouchable(Touchable.enabled);
	}

	@SuppressWarnings("unchecked")
	public <T extends BaseWidgetGroup & NavigationBar> T getNavigationBar(){
		return (T)navigationBar;
	}

	@Override
	public void hide() {
		// The flag check makes a second hide() a no-op, so the bar's own hide runs once per shown
		// period.
		if( isShown ){
			isShown = false;
			navigationBar.hide();
		}
	}

	@Override
	public void hideBackButton() {
		if( backButtonShown ){
			backButtonShown = false;
			navigationBar.hideBackButton();
		}
	}


	public boolean isBackButtonShown(){
		return backButtonShown;
	}

	public boolean isInputEnabled(){
		// With no bar set this returns false instead of failing, so key handling that checks it
		// can run before setup.
		return navigationBar != null && ((Actor)navigationBar).isTouchable();
	}
	
	public boolean isShown(){
		return isShown;
	}

	/**
	 * The bound forces the bar to be both a widget group and a NavigationBar, which justifies the
	 * Actor casts in the input methods.
	 */
	public <T extends BaseWidgetGroup & NavigationBar> void setNavigationBar(T navigationBar) {
		this.navigationBar = navigationBar;
	}

	@Override
	public void show() {
		if( !isShown ){
			isShown = true;
			navigationBar.show();
		}
	}

	@Override
	public void showBackButton() {
		if( !backButtonShown ){
			backButtonShown = true;
			navigationBar.showBackButton();
		}
	}

}
