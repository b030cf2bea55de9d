/*
 * Turns a group's transform flag on or off in one step and finishes at once.
 */
package com.jalbevio.commons.scene.actions;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;

public class TransformAction extends Action {
	private boolean transform;

	@Override
	public boolean act (float delta) {
		// Actors that are not groups have no transform flag, so for them the action does nothing
		// and completes.
		if(actor instanceof Group) {
			((Group)actor).setTransform(transform);
		}
		return true;
	}

	public boolean isTransform () {
		return transform;
	}

	@Override
	public void reset () {
		super.reset();
		transform = false;
	}

	/** Sets whether the group should use transformations. */
	public void setTransform (boolean transform) {
		this.transform = transform;
	}
}
