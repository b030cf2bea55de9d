/*
 * A letter tile in the game's letter circle or word grid. Movable tiles (not fixed) take touch
 * input, use group transform and draw a shadow sprite under their background; fixed tiles ignore
 * touches and use a different background. setSelected drives the scale and wobble animations, and
 * hit accepts only an inner region of the tile. layout and sizeChanged apply the same label
 * placement, so the label follows every resize.
 */
package com.jalbevio.wordsnack.screens.game;

import com.jalbevio.commons.graphics.AppSkin;
import com.jalbevio.commons.scene.BaseWidgetGroup;
import com.jalbevio.commons.scene.Label;
import com.jalbevio.commons.scene.actions.Actions;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

public class Letter extends BaseWidgetGroup {

	/**
	 * Fetched from the skin on first use by getFixedDrawable and then shared by every fixed tile.
	 */
	private static Drawable DRAWABLE_FIXED;
	private static Drawable DRAWABLE_LARGE;
	/**
	 * Fraction trimmed from each edge of the hit area while unselected; selected tiles trim 0.18
	 * instead, so their hit area is smaller.
	 */
	private static final float SMALLER_HIT_RANGE = 0.09f;
	private static final TextureRegion SHADOW = AppSkin.getInstance().getRegion("letter-shadow");
	private char character;
	private boolean fixed;
	private final Label label;
	private boolean selected;
	private static final Color LABEL_COLOR = new Color(0x301506ff);
	private static final Label.LabelShadowStyle LABEL_SHADOW_STYLE = new Label.LabelShadowStyle(new Color(0xe0b568ff), 0, -0.025f);
	/**
	 * Created only for movable tiles and null for fixed ones, which is why drawBackground checks
	 * fixed and layout checks for null.
	 */
	private Sprite shadow;
	
	public Letter(boolean fixed) {
		setFixed(fixed);
		setBackground(fixed ? getFixedDrawable() : getLargeDrawable());
		
		// Create Label
		label = new Label(null, Align.center, LABEL_COLOR, "letter");
		addActor(label);
		
		// Setup Label
		label.setTouchable(Touchable.disabled);
		label.setShadowStyle(LABEL_SHADOW_STYLE);

		// Shadow only for movable letters
		if (!fixed) shadow = new Sprite(SHADOW);
	}
	
	/**
	 * Clears pending actions first so the dip to 0.92 and return to 1 start from the current
	 * scale, for example the 1.1 held while selected.
	 */
	private void animateDeselect() {
		clearActions();
		Interpolation interpolator = Interpolation.sine;
		addAction(Actions.sequence(
				Actions.scaleTo(0.92f, 0.92f, 0.09f, interpolator),
				Actions.scaleTo(1f, 1f, 0.09f, interpolator)));
	}
	
	/**
	 * Returns the scale to 1 while wobbling. The rotation steps add up to zero (-6+11-9+7-3), so
	 * the tile ends at its starting tilt after about 0.36 s (5 × 0.0714).
	 */
	private void animateFail() {
		clearActions();
		Interpolation interpolator = Interpolation.sine;
		addAction(Actions.parallel(
				Actions.scaleTo(1f, 1f, 0.09f, interpolator),
				Actions.sequence(
						Actions.rotateBy(-6,  0.071428575f, interpolator),
						Actions.rotateBy(11,  0.071428575f, interpolator),
						Actions.rotateBy(-9,  0.071428575f, interpolator),
						Actions.rotateBy(7,  0.071428575f, interpolator),
						Actions.rotateBy(-3,  0.071428575f, Interpolation.swingOut))));
	}
	
	/**
	 * Does not clear actions. It overshoots to 1.18 and then settles at 1.1, the scale kept while
	 * the tile is selected.
	 */
	private void animateSelect() {
		Interpolation interpolator = Interpolation.sine;
		addAction(Actions.sequence(
				Actions.scaleTo(1.1800001f, 1.1800001f, 0.09f, interpolator),
				Actions.scaleTo(1.1f, 1.1f, 0.09f, interpolator)));
	}
	
	/**
	 * The skin instance must be ready by the first call, because the result is cached from then
	 * on.
	 */
	public static Drawable getFixedDrawable() {
		if (DRAWABLE_FIXED == null) return DRAWABLE_FIXED = AppSkin.getInstance().getDrawable("letter-fixed");
		return DRAWABLE_FIXED;
	}
	
	public static Drawable getLargeDrawable() {
		if (DRAWABLE_LARGE == null) return DRAWABLE_LARGE = AppSkin.getInstance().getDrawable("letter-large");
		return DRAWABLE_LARGE;
	}
	
	/**
	 * Transform is on only for movable tiles; animateCompletion switches it on temporarily for its
	 * pop-in.
	 */
	private void setFixed(boolean fixed) {
		this.fixed = fixed;
		setTouchable(fixed ? Touchable.disabled : Touchable.enabled);
		setTransform(!fixed);
	}
	
	/**
	 * Resets alpha, shrinks the tile to zero and makes it visible, then after the delay scales it
	 * back to 1 with swingOut and turns transform off. A non-null runnable is added to the same
	 * action after that transform step.
	 */
	public void animateCompletion(float delay, Runnable runnable) {
		setDefaultDesign();
		setTransform(true);
		setScale(0);
		setVisible(true);
		ParallelAction action = Actions.sequence(
				Actions.delay(delay),
				Actions.scaleTo(1, 1, 0.4f, Interpolation.swingOut),
				Actions.transform (false));
		if (runnable != null) action.addAction(Actions.run(runnable));
		addAction(action);
	}
	
	@Override
	protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
		// The shadow is drawn before the background so it sits underneath; only movable tiles have
		// one.
		if (!fixed) {
			shadow.draw(batch, parentAlpha);
		}
		super.drawBackground(batch, parentAlpha, x, y);
	}
	
	public char getCharacter() {
		return character;
	}
	
	public Label getLabel() {
		return label;
	}
	
	@Override
	public Actor hit(float x, float y, boolean touchable) {
		// Smaller margin if not selected
		/*
		 * This smaller hit range help with double / triple letters.
		 */
		float range = isSelected() ? 0.18f : SMALLER_HIT_RANGE;
		// Coordinates are local, and child actors are never tested. Example: with width 100, an
		// unselected tile accepts x from 9 up to 91, and a selected one accepts only 18 up to 82.
		if (x >= getWidth()*range && x < getWidth()*(1-range)) {
			if (y >= getHeight()*range && y < getHeight() * (1-range)) {
				return this;
			}
		}
		return null;
	}
	
	public boolean isFixed() {
		return fixed;
	}
	
	public boolean isSelected() {
		return selected;
	}
	
	@Override
	public void layout() {
		super.layout();
		label.setSizeX(0.9f, 0.54f);
		label.setPositionX(0.5f, 0.54f, Align.center);
		if (shadow != null) {
			// The shadow is 1.35 times the tile, centred horizontally and dropped by 16% of its
			// own height. For a 100×100 tile the bounds are 135×135 at (-17.5, -21.6).
			float w = getWidth() * 1.35f;
			float h = getHeight() * 1.35f;
			shadow.setBounds((getWidth() - w)/2f, -h*0.16f, w, h);
		}
	}
	
	@Override
	public void reset() {
		super.reset();
		// Character 0 stands for an empty tile.
		character = (char) 0;
		label.setText("");
		selected = false;
		setDefaultDesign();
	}
	
	protected void setCharacter(char character) {
		// getCharacter returns the upper-case form, while the label shows the character exactly as
		// it was passed.
		this.character = Character.toUpperCase(character);
		label.setText(character);
	}
	
	public void setDefaultDesign() {
		setAlpha(1f);
	}
	
	/**
	 * The hint look only lowers alpha to 0.65; setDefaultDesign restores it to 1.
	 */
	public void setHintDesign() {
		setAlpha(0.65f);
	}
	
	public void setSelected(boolean selected, boolean fail) {
		// Acts only when the state changes, so repeated calls don't restart an animation. fail
		// matters only when deselecting.
		if (isSelected() != selected) {
			this.selected = selected;
			if (selected) {
				animateSelect();
			} else {
				if (fail) animateFail();
				else animateDeselect();
			}
		}
	}
	
	@Override
	protected void sizeChanged() {
		super.sizeChanged();
		label.setSizeX(0.9f, 0.54f);
		label.setPositionX(0.5f, 0.54f, Align.center);
	}
}
