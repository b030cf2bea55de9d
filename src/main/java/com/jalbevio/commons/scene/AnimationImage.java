/*
 * Draws a sequence of texture-region animations instead of the Image's drawable, playing them one
 * after another, and uses the plain Image drawing when the list is empty. act adds time to
 * stateTime only while running. draw compares that time with the current animation's length and
 * then picks one of three paths: looping modes wrap to zero, NORMAL or REVERSED animations hand
 * over to the next one in the list, and after the last one the image reports completion and stops
 * once resetDelay has also passed. The listener gets start, end and finish callbacks along that
 * path. layout sizes the image area from the current animation's first key frame, so it runs again
 * whenever the current animation changes.
 */
package com.jalbevio.commons.scene;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

public class AnimationImage extends Image {

	public interface AnimationListener {

		void didStart(Animation<TextureRegion> animation);

		void didEnd(Animation<TextureRegion> animation);

		void didFinish();
	}

	/**
	 * stateTime is the time spent in the current animation; resetDelay is how much longer the last
	 * animation keeps showing before stop rewinds the image.
	 */
	private float stateTime, resetDelay;
	/**
	 * state is the index of the key frame last drawn. animationCounter indexes into animations and
	 * may point past the end, in which case nothing is drawn.
	 */
	private int state, animationCounter;
	/**
	 * completed makes didFinish fire once per run; only stop and play clear it.
	 */
	private boolean running, completed;
	/**
	 * Every constructor copies the given elements into a new Array, so later changes to a caller's
	 * Array do not reach this image.
	 */
	private final Array<Animation<TextureRegion>> animations;
	private AnimationListener listener;

	public AnimationImage() {
		animations = new Array<Animation<TextureRegion>>();
	}

	public AnimationImage(Animation<TextureRegion> animation) {
		animations = new Array<Animation<TextureRegion>>();
		animations.add(animation);
	}

	@SafeVarargs
	public AnimationImage(Animation<TextureRegion>... animations) {
		this.animations = new Array<Animation<TextureRegion>>();
		this.animations.addAll(animations);
	}

	public AnimationImage(Array<Animation<TextureRegion>> animations) {
		this.animations = new Array<Animation<TextureRegion>>();
		this.animations.addAll(animations);
	}

	private Animation<TextureRegion> getCurrentAnimation() {
		// Returns null for an empty list or a counter at or past the end, for example after
		// play(3) on two animations.
		if (animations.size <= animationCounter) return null;

		return animations.get(animationCounter);
	}

	@Override
	public void act(float delta) {
		super.act(delta);

		// Time only builds up while running, so pause freezes the frame that draw picks.
		if (running) stateTime += delta;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (animations.size != 0) {
			float x = getX(), y = getY(), rotation = getRotation(), scaleX = getScaleX(), scaleY = getScaleY();

			Animation<TextureRegion> animation = getCurrentAnimation();
			if (animation != null) {
				// Ping-pong plays forward and then back without repeating the end frames, so one
				// cycle is 2n−2 frames. For example, 5 frames of 0.1 s give 0.8 s, where
				// getAnimationDuration would give 0.5 s.
				float duration = animation.getPlayMode() == Animation.PlayMode.LOOP_PINGPONG ? animation.getFrameDuration() * (animation.getKeyFrames().length * 2 - 2) : animation.getAnimationDuration();
				if (stateTime >= duration) {
					// Any mode other than NORMAL or REVERSED counts as looping and restarts from
					// zero, so the sequence only moves past animations that play once.
					if (animation.getPlayMode() != Animation.PlayMode.NORMAL && animation.getPlayMode() != Animation.PlayMode.REVERSED) {
						stateTime = 0;
						state = 0;
					} else if (animationCounter < animations.size - 1) {
						// didEnd goes to the outgoing animation before the counter moves; didStart
						// goes to the incoming one after layout has adapted to its frame size.
						if (listener != null) listener.didEnd(getCurrentAnimation());

						animationCounter++;
						stateTime = 0;
						state = 0;

						animation = getCurrentAnimation();

						layout();

						if (listener != null) listener.didStart(animation);
					} else {
						// After the last animation, getKeyFrameIndex keeps returning its final
						// frame, so that frame stays on screen during resetDelay.
						if (!completed && listener != null) listener.didFinish();

						completed = true;

						// For example, with a duration of 1 s and resetDelay of 0.5 s, stop runs
						// once stateTime reaches 1.5 s and rewinds to frame 0 of the first
						// animation.
						if (stateTime >= duration + resetDelay) stop();
					}
				}

				// The frame index is worked out again from stateTime after any wrap or advance
				// above, so it always indexes the animation held in the local variable.
				state = animation.getKeyFrameIndex(stateTime);

				TextureRegion frame = animation.getKeyFrames()[state];
				batch.setColor(getColor().r, getColor().g, getColor().b, getColor().a * parentAlpha);
				// Without scale or rotation, a plain draw is enough. Otherwise the actor origin is
				// made relative to the image area so transforms pivot around the actor's origin.
				if (scaleX == 1 && scaleY == 1 && rotation == 0) {
					batch.draw(frame, x + imageX, y + imageY, imageWidth, imageHeight);
				} else {
					batch.draw(frame, x + imageX, y + imageY, getOriginX() - imageX, getOriginY() - imageY, imageWidth, imageHeight, scaleX, scaleY, rotation);
				}
			}
		} else {
			super.draw(batch, parentAlpha);
		}
	}

	public Animation<TextureRegion> getAnimation() {
		return getCurrentAnimation();
	}

	@Override
	public float getAutoHeight(float width) {
		Animation<TextureRegion> currentAnimation = getCurrentAnimation();
		if (currentAnimation != null && currentAnimation.getKeyFrames().length > 0) {
			TextureRegion region = currentAnimation.getKeyFrame(0);
			// Keeps the first key frame's aspect ratio: width 100 with a 50x25 frame gives 50.
			return width / region.getRegionWidth() * region.getRegionHeight();
		}

		// With neither an animation frame nor a drawable, the shape is treated as square.
		if (drawable == null) return width;

		return width / drawable.getMinWidth() * drawable.getMinHeight();
	}

	@Override
	public float getAutoWidth(float height) {
		Animation<TextureRegion> currentAnimation = getCurrentAnimation();
		if (currentAnimation != null && currentAnimation.getKeyFrames().length > 0) {
			TextureRegion region = currentAnimation.getKeyFrame(0);
			return height / region.getRegionHeight() * region.getRegionWidth();
		}

		if (drawable == null) return height;

		return height / drawable.getMinHeight() * drawable.getMinWidth();
	}

	public float getDuration() {
		// Uses getAnimationDuration even for LOOP_PINGPONG, so it reports one forward pass rather
		// than the 2n−2 frame cycle that draw uses.
		if (getCurrentAnimation() != null) return getCurrentAnimation().getAnimationDuration();
		return 0;
	}

	public float getStateTime() {
		return stateTime;
	}

	public boolean isAnimating() {
		return this.running;
	}

	public boolean isAnimation() {
		return this.animations.size > 0;
	}

	public boolean isFinished() {
		// True when the last animation has completed or the image is rewound to its start, as
		// after stop or before any play; an image with no animations is never finished.
		return animations.size != 0 && (completed || (stateTime == 0 && state == 0));
	}

	@Override
	public void layout() {
		float regionWidth;
		float regionHeight;

		Animation<TextureRegion> currentAnimation = getCurrentAnimation();
		// Uses the first key frame's size where Image would use its drawable's minimum size.
		if (currentAnimation != null && currentAnimation.getKeyFrames().length > 0) {
			regionWidth = currentAnimation.getKeyFrame(0).getRegionWidth();
			regionHeight = currentAnimation.getKeyFrame(0).getRegionHeight();
		} else {
			// With no drawable either, the image offsets and size keep their last values, as in Image.
			if (drawable == null) return;
			regionWidth = drawable.getMinWidth();
			regionHeight = drawable.getMinHeight();
		}

		float width = getWidth();
		float height = getHeight();

		// scaling maps the region size into the actor's current bounds; the result becomes the
		// drawn image size.
		Vector2 size = scaling.apply(regionWidth, regionHeight, width, height);
		float imageWidth = this.imageWidth = size.x;
		float imageHeight = this.imageHeight = size.y;

		int align = this.align;
		float x, y;

		// Left is tested before right, so left wins if both bits are set; with neither, the image
		// is centred, e.g. width 100 and image 60 give x 20.
		if ((align & Align.left) != 0)
			x = 0;
		else if ((align & Align.right) != 0)
			x = (width - imageWidth);
		else
			x = (width - imageWidth) / 2;

		// y grows upward, so top alignment puts the image at height minus imageHeight.
		if ((align & Align.top) != 0)
			y = height - imageHeight;
		else if ((align & Align.bottom) != 0)
			y = 0;
		else
			y = (height - imageHeight) / 2;

		imageX = x;
		imageY = y;
	}

	public void pause() {
		running = false;
	}

	public void play() {
		play(0);
	}

	@Override
	public void reset() {
		// Clears the list and rewinds through stop; the listener and scaling stay as they were.
		super.reset();
		animations.clear();
		stop();

		resetDelay = 0;
	}

	public void resume() {
		running = true;
	}

	public void setAnimation(Animation<TextureRegion> animation) {
		// Replaces the whole list without touching running or stateTime, so a running image
		// carries on with its current time. A null argument leaves the list empty and skips
		// layout.
		animationCounter = 0;
		animations.clear();

		if (animation != null) {
			animations.add(animation);
			layout();
		}
	}

	@SafeVarargs
	public final void setAnimations(Animation<TextureRegion>... animations) {
		animationCounter = 0;
		this.animations.clear();

		// A null or empty varargs array leaves the list empty and skips layout.
		if (animations != null && animations.length > 0) {
			this.animations.addAll(animations);
			layout();
		}
	}

	public void setAnimations(Array<Animation<TextureRegion>> animations) {
		animationCounter = 0;
		this.animations.clear();

		if (animations != null && animations.size > 0) {
			this.animations.addAll(animations);
			layout();
		}
	}

	public void setListener(AnimationListener listener) {
		this.listener = listener;
	}

	public void setResetDelay(float resetDelay) {
		this.resetDelay = resetDelay;
	}

	public void setStateTime(float stateTime) {
		// Lets callers jump to a time; a value past the duration is handled by the next draw.
		this.stateTime = stateTime;
	}

	public void stop() {
		running = false;
		stateTime = 0;
		state = 0;
		completed = false;

		// Rewinds to the first animation without running layout again.
		animationCounter = 0;
	}

	/**
	 * Starts at the given index; layout runs before didStart, and the listener receives null if
	 * the index is out of range.
	 */
	public void play(int animationCounter) {
		running = true;
		stateTime = 0;
		state = 0;
		completed = false;

		this.animationCounter = animationCounter;

		layout();

		if (listener != null) listener.didStart(getCurrentAnimation());
	}
}
