package com.jalbevio.commons.scene.actions;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;

/**
 * Conveniences to create specialized {@link com.badlogic.gdx.scenes.scene2d.Action actions}.
 */
public class Actions extends com.badlogic.gdx.scenes.scene2d.actions.Actions {

	/** Frees the actor of the action back to its pool. */
	public static PoolableAction freePool () {
		return Actions.action(PoolableAction.class);
	}

	/**
	 * Frees the given object to the pool that Pools.get returns for its class, not to the actor.
	 */
	public static PoolableAction freePool (Pool.Poolable poolable) {
		PoolableAction action = Actions.action(PoolableAction.class);
		action.setPoolable(Pools.get(poolable.getClass()), poolable);
		return action;
	}

	/**
	 * With no poolable set, the action frees its own actor to the given pool when it runs.
	 */
	public static PoolableAction freePool (Pool<?> pool) {
		PoolableAction action = Actions.action(PoolableAction.class);
		action.setPoolable(pool, null);
		return action;
	}

	/**
	 * Frees the given object to the given pool; a null pool falls back to Pools.free and a null poolable
	 * falls back to the actor.
	 */
	public static PoolableAction freePool (Pool<?> pool, Pool.Poolable poolable) {
		PoolableAction action = Actions.action(PoolableAction.class);
		action.setPoolable(pool, poolable);
		return action;
	}

	/**
	 * Sets the origin from an alignment point; any value of zero or more selects this mode over
	 * explicit coordinates.
	 */
	public static OriginAction origin (int point) {
		OriginAction action = Actions.action(OriginAction.class);
		action.setOrigin(point);
		return action;
	}

	/**
	 * A negative alignment is kept, so these coordinates are the ones applied.
	 */
	public static OriginAction origin (float x, float y) {
		OriginAction action = Actions.action(OriginAction.class);
		action.setOrigin(x, y);
		return action;
	}

	/** Wraps a move or size action so its values are taken as fractions of the other actor's size. */
	public static RelativeAction relative (Action action, Actor other) {
		// The action must be set before the relative actor, since setAction reads its current
		// values as the fractions.
		RelativeAction act = Actions.action(RelativeAction.class);
		act.setAction(action);
		act.setRelativeActor(other);
		return act;
	}


	/** Calls the listener with the actor of the action. */
	public static CodeAction run (CodeAction.ActionListener listener) {
		CodeAction action = Actions.action(CodeAction.class);
		action.setRunnable(listener);
		return action;
	}

	/** Plays a track **/
	public static SoundAction playSound (String track) {
		SoundAction action = Actions.action(SoundAction.class);
		action.setTrack(track);
		return action;
	}

	/** Plays a track **/
	public static SoundAction playSound (String track, float volume) {
		SoundAction action = Actions.action(SoundAction.class);
		action.setTrack(track);
		action.setVolume(volume);
		return action;
	}

	/** Sizes the target instantly, keeping the given alignment point in place. */
	public static SizeToAlignedAction sizeToAligned (float width, float height, int alignment) {
		// Zero duration with no interpolation applies the size on the first act.
		return sizeToAligned(width, height, alignment, 0f, null);
	}

	/** Sizes the target over the duration, keeping the given alignment point in place.
	 * @see Actor#setPosition(float, float, int) */
	public static SizeToAlignedAction sizeToAligned (float width, float height, int alignment, float duration) {
		return sizeToAligned(width, height, alignment, duration, null);
	}

	/** Sizes the target over the duration, keeping the given alignment point in place.
	 * @see Actor#setPosition(float, float, int) */
	public static SizeToAlignedAction sizeToAligned (float width, float height, int alignment, float duration, Interpolation interpolation) {
		SizeToAlignedAction action = Actions.action(SizeToAlignedAction.class);
		action.setSize(width, height);
		action.setAlignment(alignment);
		action.setDuration(duration);
		action.setInterpolation(interpolation);
		return action;
	}

	/** Sets whether the group the action runs on uses transformations. */
	public static TransformAction transform (boolean transform) {
		TransformAction action = Actions.action(TransformAction.class);
		action.setTransform(transform);
		return action;
	}
}
