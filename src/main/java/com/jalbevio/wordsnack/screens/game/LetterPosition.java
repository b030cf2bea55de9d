/*
 * An untouchable slot with a star icon that starts hidden. showStar shows the star at full scale
 * right away, and hideStar shrinks it to zero with swingIn before hiding it. reset hides the star
 * again and restores the untouchable state.
 */
package com.jalbevio.wordsnack.screens.game;

import com.jalbevio.commons.graphics.AppSkin;
import com.jalbevio.commons.scene.BaseWidgetGroup;
import com.jalbevio.commons.scene.Image;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

public class LetterPosition extends BaseWidgetGroup {
	
	private static Drawable DRAWABLE;
	
	private final Image star;
	
	public LetterPosition() {
		setBackground(getDrawable());
		setTouchable(Touchable.disabled);

		// Create Star
		star = new Image("star-icon");
		addActor(star);

		// Setup Star
		star.setVisible(false);
	}

	public static Drawable getDrawable() {
		if (DRAWABLE == null) return DRAWABLE = AppSkin.getInstance().getDrawable("letter-box");
		return DRAWABLE;
	}

	public void hideStar() {
		// Clears running actions first so an earlier hide does not stack with this one.
		star.clearActions();
		star.addAction(Actions.sequence(
				Actions.scaleTo(0, 0, 0.3f, Interpolation.swingIn),
				Actions.visible(false)));
	}
	
	@Override
	public void layout() {
		super.layout();
		star.setSizeX(0.78f, -1f);
		star.setPositionX(0.5f, 0.47f, Align.center);
		star.setOrigin(Align.center);
	}

	@Override
	public void reset() {
		super.reset();
		setTouchable(Touchable.disabled);
		star.setVisible(false);
	}

	public void showStar() {
		// Does not clear actions, so a hideStar still running will still finish by hiding the
		// star.
		star.setVisible(true);
		star.setScale(1);
	}
}
