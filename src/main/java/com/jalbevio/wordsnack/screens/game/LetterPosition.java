package com.jalbevio.wordsnack.screens.game;

import com.jalbevio.commons.graphics.AppSkin;
import com.jalbevio.commons.scene.BaseWidgetGroup;
import com.jalbevio.commons.scene.Image;
import com.badlogic.gdx.math.g;
import com.badlogic.gdx.scenes.scene2d.actions.a;
import com.badlogic.gdx.scenes.scene2d.i;
import com.badlogic.gdx.scenes.scene2d.utils.f;

/**
 * Slot for one letter of a target word, with an optional star. It never takes touches.
 */
public class LetterPosition extends BaseWidgetGroup {
	
	private static f DRAWABLE;
	
	private final Image star;
	
	public LetterPosition() {
		setBackground(getDrawable());
		setTouchable(i.disabled);

		// Create Star
		star = new Image("star-icon");
		addActor(star);

		// Setup Star
		star.setVisible(false);
	}

	public static f getDrawable() {
		if (DRAWABLE == null) return DRAWABLE = AppSkin.getInstance().getDrawable("letter-box");
		return DRAWABLE;
	}

	public void hideStar() {
		// hideStar leaves the star at scale 0, which is why showStar resets it to 1.
		star.clearActions();
		star.addAction(a.sequence(
				a.scaleTo(0, 0, 0.3f, g.o),
				a.visible(false)));
	}
	
	@Override
	public void layout() {
		super.layout();
		star.setSizeX(0.78f, -1f);
		star.setPositionX(0.5f, 0.47f, 1);
		star.setOrigin(1);
	}

	@Override
	public void reset() {
		super.reset();
		// Re-applied because super.reset may change touchability.
		setTouchable(i.disabled);
		star.setVisible(false);
	}

	public void showStar() {
		star.setVisible(true);
		star.setScale(1);
	}
}
