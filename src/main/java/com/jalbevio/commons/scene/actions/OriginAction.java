/*
 * Sets the actor's origin in one step, either from an alignment constant or from explicit
 * coordinates, and always finishes on its first act call.
 */
package com.jalbevio.commons.scene.actions;

import com.badlogic.gdx.scenes.scene2d.Action;

public class OriginAction extends Action {
	private float originX, originY;
	/**
	 * -1 means no alignment was given; any value of zero or above wins over the coordinates in
	 * act.
	 */
	private int align = -1;

	@Override
	public boolean act (float delta) {
		if(align >= 0) {
			actor.setOrigin(align);
		} else {
			actor.setOrigin(originX, originY);
		}
		return true;
	}

	@Override
	public void reset () {
		super.reset();
		originX = 0;
		originY = 0;
		align = -1;
	}

	public void setOrigin (float originX, float originY) {
		this.originX = originX;
		this.originY = originY;
	}

	public void setOrigin (int align) {
		this.align = align;
	}
}
