/*
 * Wraps another action and turns its values into fractions of a second actor's size. setAction
 * reads the wrapped action's fractions once, and each step rewrites its absolute targets from the
 * other actor's current width and height before delegating. So the fractions must already be set
 * on the wrapped action before it is wrapped.
 */
package com.jalbevio.commons.scene.actions;

import com.jalbevio.commons.scene.SceneObject;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.DelegateAction;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.SizeToAction;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class RelativeAction extends DelegateAction {
	/**
	 * Fractions captured in setAction, x or width against the other actor's width and y or height
	 * against its height.
	 */
	private float relX;
	private float relY;
	private Actor relativeActor;

	@Override
	protected boolean delegate (float delta) {
		// With nothing wrapped there is nothing to do, so the wrapper counts as finished.
		if (action == null) {
			return true;
		}
		// Without a relative actor, the wrapped action runs with its raw fraction values as
		// absolute numbers.
		if (relativeActor != null) {
			if(action instanceof MoveToAction) {
				MoveToAction moveEvent = (MoveToAction)action;
				// Rewritten on every step, so the goal follows the other actor's resizing, e.g.
				// relX 0.5 with a width of 800 moves to x 400.
				moveEvent.setX(relativeActor.getWidth() * relX);
				moveEvent.setY(relativeActor.getHeight() * relY);
			} else if (action instanceof SizeToAction) {
				SizeToAction sizeEvent = (SizeToAction)action;
				float width = relativeActor.getWidth() * relX;
				float height = relativeActor.getHeight() * relY;
				if(target instanceof SceneObject) {
					// For scene-object targets, a negative width fraction takes the width from
					// getAutoWidth for the computed height; only when it isn't negative can a
					// negative height fraction take getAutoHeight instead.
					if (relX < 0) {
						width = ((SceneObject)target).getAutoWidth(height);
					} else if (relY < 0) {
						height = ((SceneObject)target).getAutoHeight(width);
					}
				}
				sizeEvent.setWidth(width);
				sizeEvent.setHeight(height);
			} else if (action instanceof SizeToAlignedAction) {
				SizeToAlignedAction sizeEvent = (SizeToAlignedAction)action;
				float width = relativeActor.getWidth() * relX;
				float height = relativeActor.getHeight() * relY;
				if(target instanceof SceneObject) {
					if (relX < 0) {
						width = ((SceneObject)target).getAutoWidth(height);
					} else if (relY < 0) {
						height = ((SceneObject)target).getAutoHeight(width);
					}
				}
				sizeEvent.setWidth(width);
				sizeEvent.setHeight(height);
			}
		}
		return action.act(delta);
	}

	public Actor getRelativeActor () {
		return relativeActor;
	}

	@Override
	public void setAction (Action action) {
		super.setAction(action);
		// Only these three action types are read; others leave relX and relY as they were.
		if(action instanceof MoveToAction) {
			MoveToAction moveEvent = (MoveToAction)action;
			relX = moveEvent.getX();
			relY = moveEvent.getY();
		} else if (action instanceof SizeToAction) {
			SizeToAction sizeEvent = (SizeToAction)action;
			relX = sizeEvent.getWidth();
			relY = sizeEvent.getHeight();
		}else if (action instanceof SizeToAlignedAction) {
			SizeToAlignedAction sizeEvent = (SizeToAlignedAction)action;
			relX = sizeEvent.getWidth();
			relY = sizeEvent.getHeight();
		}
	}

	/** Sets the actor whose size the wrapped action's values are relative to. */
	public void setRelativeActor (Actor relativeActor) {
		this.relativeActor = relativeActor;
	}
}
