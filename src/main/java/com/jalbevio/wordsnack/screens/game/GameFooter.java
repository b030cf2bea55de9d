/*
 * Footer bar that holds the hint and shuffle buttons, placed in its top corners; only the hint
 * button is exposed to callers.
 */
package com.jalbevio.wordsnack.screens.game;

import com.jalbevio.commons.scene.BaseWidgetGroup;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;

public class GameFooter extends BaseWidgetGroup {

	private final HintButton hintButton;
	private final ShuffleButton shuffleButton;

	public GameFooter() {
		setBackground("footer-bg");
		// The footer itself ignores touches; only its buttons receive them.
		setTouchable(Touchable.childrenOnly);

		hintButton = new HintButton();
		addActor(hintButton);

		shuffleButton = new ShuffleButton();
		addActor(shuffleButton);
	}

	public HintButton getHintButton() {
		return hintButton;
	}

	@Override
	public void layout() {
		super.layout();

		// Both buttons take 58% of the footer height and hang from 70% of it, one at the left edge
		// and one at the right.
		hintButton.setSizeX(-1, 0.58f);
		hintButton.setPositionX(0, 0.7f, Align.topLeft);

		shuffleButton.setSizeX(-1, 0.58f);
		shuffleButton.setPositionX(1, 0.7f, Align.topRight);
	}
}
