/*
 * Base scene2d actor that adds pool reset, alpha helpers and SceneObject sizing and positioning in
 * which small values are read as fractions. Positions between -2 and 2, and sizes between 0 and 2,
 * are multiplied by the parent's size, or by the screen size when there is no parent. A negative
 * size is derived from the other dimension through getAutoWidth or getAutoHeight, which here give
 * a square. setSize also passes the new size to the actor's Table cell.
 */
package com.jalbevio.commons.scene;

import com.jalbevio.commons.graphics.AppSkin;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pool;

public class BaseActor extends Actor implements Pool.Poolable, SceneObject {

	boolean ignoresParentAlpha;
	/**
	 * Taken from the AppSkin singleton at construction.
	 */
	protected AppSkin skin;

	public BaseActor() {
		// Origin alignment is center, so scale and rotation pivot around the middle.
		this.skin = AppSkin.getInstance();
		setOrigin(Align.center);
	}

	public float getAlpha() {
		return getColor().a;
	}

	public boolean ignoresParentAlpha() {
		return ignoresParentAlpha;
	}

	@Override
	public void reset() {
		setColor(Color.WHITE);
		setBounds(0, 0, 0, 0);
		ignoresParentAlpha = false;
		setName(null);
		remove();
		setTouchable(Touchable.enabled);
		setVisible(true);

		setOrigin(Align.center);
		setScale(1);
		setRotation(0);

		clear();
	}

	public void setAlpha(float alpha) {
		Color color = getColor();
		setColor(color.r, color.g, color.b, alpha);
	}

	public void setIgnoresParentAlpha(boolean ignoresParentAlpha) {
		this.ignoresParentAlpha = ignoresParentAlpha;
	}

	@Override
	public void setPositionRelative(float xPercentage, float yPercentage, Actor actor) {
		if (actor == null) throw new IllegalArgumentException("Argument a cannot be null!");
		// The result is a fraction of the reference actor's size. The reference's own position is
		// added only when it is not the parent, because a child's coordinates are already relative
		// to its parent. E.g. a sibling at (10,20) of size 200x100 with 0.5,0.5 gives (110,70).
		float x = actor.getWidth() * xPercentage + (actor != getParent() ? actor.getX() : 0);
		float y = actor.getHeight() * yPercentage + (actor != getParent() ? actor.getY() : 0);
		setPosition(x, y);
	}

	@Override
	public void setPositionX(float x, float y) {
		Actor parent = getParent();
		if (parent != null) {
			// The range is inclusive, so absolute positions within two units of zero cannot be
			// given: x 0.5 in an 800-wide parent gives 400, while x 3 stays 3.
			if (x >= -2 && x <= 2) x *= parent.getWidth();
			if (y >= -2 && y <= 2) y *= parent.getHeight();
		} else {
			if (x >= -2 && x <= 2) x *= Gdx.graphics.getWidth();
			if (y >= -2 && y <= 2) y *= Gdx.graphics.getHeight();
		}

		setPosition(x, y);
	}

	@Override
	public void setSize(float width, float height) {
		super.setSize(width, height);

		// Keeps the owning cell's size in step with the actor so table layout uses the new size.
		if (getParent() instanceof Table) {
			Table table = (Table) getParent();
			Cell cell = table.getCell(this);
			if (cell != null) cell.size(width, height);
		}
	}

	@Override
	public void setSizeFit(float minWidth, float maxHeight) {
		// Sizes by width with automatic height first, then refits by height if that is too tall.
		// With the square default, setSizeFit(100, 80) gives 100x100 and then 80x80.
		setSizeX(minWidth, -1);
		if (getHeight() > maxHeight) setSizeX(-1, maxHeight);
	}

	@Override
	public void setSizeRelative(float widthPercentage, float heightPercentage, Actor actor) {
		if (actor == null) throw new IllegalArgumentException("Argument a cannot be null!");
		setSizeX(actor.getWidth() * widthPercentage, actor.getHeight() * heightPercentage);
	}

	@Override
	public void setSizeX(float width, float height) {
		Actor parent = getParent();
		if (parent != null) {
			// Both values negative means fill the parent. Otherwise, values from 0 to 2 are
			// fractions, and negatives are left for the automatic step below.
			if (width < 0 && height < 0) {
				width = parent.getWidth();
				height = parent.getHeight();
			} else {
				if (width >= 0 && width <= 2) width *= parent.getWidth();
				if (height >= 0 && height <= 2) height *= parent.getHeight();
			}
		} else {
			if (width < 0 && height < 0) {
				width = Gdx.graphics.getWidth();
				height = Gdx.graphics.getHeight();
			} else {
				if (width >= 0 && width <= 2) width *= Gdx.graphics.getWidth();
				if (height >= 0 && height <= 2) height *= Gdx.graphics.getHeight();
			}
		}

		// Width is derived first, so if only one is negative it comes from the other:
		// setSizeX(0.5, -1) in a 400x300 parent gives 200x200.
		if (width < 0) width = getAutoWidth(height);
		if (height < 0) height = getAutoHeight(width);

		setSize(width, height);
	}

	@Override
	public void setX(float x, int alignment) {
		// Right alignment subtracts the full width and left subtracts nothing; with neither bit
		// set, the actor is centred on x.
		if ((alignment & Align.right) != 0)
			x -= getWidth();
		else if ((alignment & Align.left) == 0)
			x -= getWidth() / 2;
		setX(x);
	}

	@Override
	public void setY(float y, int alignment) {
		// Top alignment subtracts the full height and bottom subtracts nothing; with neither bit
		// set, the actor is centred on y.
		if ((alignment & Align.top) != 0)
			y -= getHeight();
		else if ((alignment & Align.bottom) == 0)
			y -= getHeight() / 2;
		setY(y);
	}

	@Override
	public void setPositionRelative(float xPercentage, float yPercentage, int alignment, Actor actor) {
		if (actor == null) throw new IllegalArgumentException("Argument a cannot be null!");
		float x = actor.getWidth() * xPercentage + (actor != getParent() ? actor.getX() : 0);
		float y = actor.getHeight() * yPercentage + (actor != getParent() ? actor.getY() : 0);
		setPosition(x, y, alignment);
	}

	@Override
	public void setPositionX(float x, float y, int alignment) {
		Actor parent = getParent();
		if (parent != null) {
			// Same fraction conversion as the two-argument form, then the point is placed using
			// the alignment.
			if (x >= -2 && x <= 2) x *= parent.getWidth();
			if (y >= -2 && y <= 2) y *= parent.getHeight();
		} else {
			if (x >= -2 && x <= 2) x *= Gdx.graphics.getWidth();
			if (y >= -2 && y <= 2) y *= Gdx.graphics.getHeight();
		}

		setPosition(x, y, alignment);
	}

	@Override
	public float getAutoHeight(float width) {
		return width;
	}

	@Override
	public float getAutoWidth(float height) {
		return height;
	}
}
