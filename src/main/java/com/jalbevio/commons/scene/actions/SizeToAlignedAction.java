/*
 * Resizes the target over time while keeping one alignment point fixed. begin records the start
 * size and the coordinates of that point, and each update interpolates the size and then puts the
 * same point back where it started.
 */
package com.jalbevio.commons.scene.actions;

import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;

public class SizeToAlignedAction extends TemporalAction {
	private float startWidth, startHeight;
	private float endWidth, endHeight;

	private float startX, startY;
	/**
	 * With the default bottom-left alignment, x and y stay put, as in a plain resize.
	 */
	private int alignment = Align.bottomLeft;

	@Override
	protected void begin () {
		startWidth = target.getWidth();
		startHeight = target.getHeight();

		startX = target.getX(alignment);
		startY = target.getY(alignment);
	}

	public int getAlignment () {
		return alignment;
	}

	public float getHeight () {
		return endHeight;
	}

	public float getWidth () {
		return endWidth;
	}

	/** Sets which point of the target keeps its position while resizing.
	 * @see Actor#setPosition(float, float, int) */
	public void setAlignment (int alignment) {
		this.alignment = alignment;
	}

	public void setHeight (float endHeight) {
		this.endHeight = endHeight;
	}

	public void setSize (float endWidth, float endHeight) {
		this.endWidth = endWidth;
		this.endHeight = endHeight;
	}

	public void setWidth (float endWidth) {
		this.endWidth = endWidth;
	}

	@Override
	protected void update (float percent) {
		// Percent is already eased by TemporalAction, e.g. width 100 to 200 at 0.5 gives 150;
		// repositioning afterwards keeps the aligned point at startX, startY.
		target.setSize(startWidth + (endWidth - startWidth) * percent,
				startHeight + (endHeight - startHeight) * percent);
		target.setPosition(startX, startY, alignment);
	}
}
