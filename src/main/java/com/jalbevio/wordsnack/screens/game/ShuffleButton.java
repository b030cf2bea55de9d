/*
 * A "shuffle" button whose change events call GameScreen.shuffleLetters; the screen is looked up
 * once, when the button is built.
 */
package com.jalbevio.wordsnack.screens.game;

import com.jalbevio.commons.scene.Button;
import com.jalbevio.commons.screens.ScreenManager;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

public class ShuffleButton extends Button {

	public ShuffleButton() {
		super("shuffle");
		final GameScreen gameController = ScreenManager.getInstance().getScreen(GameScreen.class);
		// Add Input Listener
		addListener(new ChangeListener() {
			@Override
			public void changed(ChangeListener.ChangeEvent event, Actor actor) {
				gameController.shuffleLetters();
			}
		});
	}
}
