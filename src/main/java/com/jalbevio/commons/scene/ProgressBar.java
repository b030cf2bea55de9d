package com.jalbevio.commons.scene;

import com.jalbevio.commons.graphics.AppSkin;
import com.jalbevio.commons.graphics.drawables.ScaledNinePatch;
import com.jalbevio.commons.graphics.drawables.ScaledNinePatchDrawable;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import java.util.Objects;

/**
 * \brief A progression bar that can animate when its state changes.
 */
public class ProgressBar extends BaseWidgetGroup {
	/**
	 * \brief The style used to define how a {@link ProgressBar} is rendered.
	 */
	public static class ProgressBarStyle {
		/**
		 * The {@link Drawable} drawn before the progress.
		 */
		public Drawable background;

		/**
		 * The {@link Drawable} indicating the current progress of the bar.
		 */
		public Drawable progress;

		/**
		 * The {@link Drawable} drawn after the progress.
		 */
		public Drawable foreground;

		/**
		 * The top side offset.
		 */
		public float top;
		/**
		 * The right side offset.
		 */
		public float right;
		/**
		 * The bottom side offset.
		 */
		public float bottom;
		/**
		 * The left side offset.
		 */
		public float left;

		/**
		 * Creates an empty style for the {@link ProgressBar}.
		 */
		public ProgressBarStyle() {
		}

		/**
		 * Creates a new {@link ProgressBarStyle}.
		 */
		public ProgressBarStyle(Drawable background, Drawable progress, Drawable foreground) {
			this.background = background;
			this.progress = progress;
			this.foreground = foreground;
		}

		/**
		 * Creates a duplicate {@link ProgressBarStyle}.
		 * 
		 * @param style
		 *            The {@link ProgressBarStyle} that will be duplicated.
		 */
		public ProgressBarStyle(ProgressBarStyle style) {
			this.background = style.background;
			this.progress = style.progress;
			this.foreground = style.foreground;

			this.top = style.top;
			this.right = style.right;
			this.bottom = style.bottom;
			this.left = style.left;
		}
	}

	private float minWidth;

	private float progress;
	private float targetProgress;
	private float progressAnimationSpeed = 0.2f;

	protected ProgressBarStyle style;

	/**
	 * Creates and sets a style from the AppSkin with the name "default".
	 */
	public ProgressBar() {
		this("default");
	}

	@Override
	public void act(float delta) {
		// Progress first eases toward the target by the frame's delta, then also moves a fixed
		// speed per second, clamped so it never passes the target.
		if (!MathUtils.isEqual(progress, targetProgress)) {
			progress = Interpolation.circleOut.apply(progress, targetProgress, delta);
			if ((targetProgress - progress) > 0) {
				progress += progressAnimationSpeed * delta;
				if (progress > targetProgress)
					progress = targetProgress;
			} else {
				progress -= progressAnimationSpeed * delta;
				if (progress < targetProgress)
					progress = targetProgress;
			}
		}

		super.act(delta);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		Color color = getColor();

		if (style.background != null) {
			batch.setColor(color.r, color.g, color.b, color.a * (ignoresParentAlpha ? 1 : parentAlpha));
			style.background.draw(batch, getX(), getY(), getWidth(), getHeight());
		}

		batch.setColor(color.r, color.g, color.b, color.a * (ignoresParentAlpha ? 1 : parentAlpha));
		// All four side offsets scale with the height, not the width, so a style offset of 0.1 on
		// a 40 pixel tall bar insets 4 pixels on each side.
		float offsetLeft = getHeight() * style.left;
		float offsetTop = getHeight() * style.top;
		float offsetRight = getHeight() * style.right;
		float offsetBottom = getHeight() * style.bottom;
		// Width runs from minWidth at tiny progress to the inner width at 1; for a width of 200,
		// offsets 4 and 4, and minWidth 12, a progress of 0.5 gives 12 + 0.5 * 180 = 102.
		if (progress > 0)
			style.progress.draw(batch, getX() + offsetLeft, getY() + offsetBottom,
					minWidth + (progress * (getWidth() - offsetRight - offsetLeft - minWidth)),
					getHeight() - offsetTop - offsetBottom);

		if (style.foreground != null) {
			batch.setColor(color.r, color.g, color.b, color.a * (ignoresParentAlpha ? 1 : parentAlpha));
			style.foreground.draw(batch, getX(), getY(), getWidth(), getHeight());
		}

		super.draw(batch, parentAlpha);
	}

	/**
	 * Gets the current progress.
	 */
	public float getProgress() {
		return progress;
	}

	/**
	 * Gets the style used to define how the {@link ProgressBar} is
	 * rendered.
	 */
	public ProgressBarStyle getStyle() {
		return style;
	}

	@Override
	public void layout() {
		super.layout();

		Drawable progress = style.progress;
		if (progress instanceof ScaledNinePatchDrawable) {
			ScaledNinePatch patch = ((ScaledNinePatchDrawable) progress).getPatch();
			// Keeps the fill at least as wide as the nine patch's scaled end caps, so a small
			// progress does not squash them.
			minWidth = (patch.getLeftWidth() + patch.getRightWidth()) * patch.getScale();
		}
	}

	/**
	 * Sets the current progress without animation.
	 * 
	 * @param progress
	 *            The new current progress.
	 */
	public void setProgress(float progress) {
		setProgress(progress, false);
	}

	/**
	 * Sets the speed of the animation when the progress changes.
	 * 
	 * @param progressAnimationSpeed
	 *            The animation speed (per second).
	 */
	public void setProgressAnimationSpeed(float progressAnimationSpeed) {
		this.progressAnimationSpeed = progressAnimationSpeed;
	}

	/**
	 * Sets the style used to define how the {@link ProgressBar} is rendered.
	 * 
	 * @param style
	 *            The style used to define how the {@link ProgressBar} is
	 *            rendered.
	 */
	public void setStyle(ProgressBarStyle style) {
		Objects.requireNonNull(style, "style");
		// The progress drawable is required because draw uses it without a null check, while
		// background and foreground may be null.
		Objects.requireNonNull(style.progress, "progress");
		this.style = style;
		invalidateHierarchy();
	}

	/**
	 * Creates a {@link ProgressBar} with the style found in the AppSkin (if
	 * any).
	 * 
	 * @param styleName
	 *            The name of the {@link ProgressBarStyle} to be used.
	 */
	public ProgressBar(String styleName) {
		this(AppSkin.getInstance().get(styleName, ProgressBarStyle.class));
	}

	/**
	 * Sets the current progress.
	 * 
	 * @param progress
	 *            The new current progress.
	 * @param animated
	 *            Indicates if the progress will be set in an animated manner.
	 */
	public void setProgress(float progress, boolean animated) {
		// Values below 0 become 0; values above 1 wrap by remainder, so 1.25 becomes 0.25 while
		// exactly 1 stays 1.
		if (progress < 0)
			progress = 0;
		if (progress > 1)
			progress %= 1;

		// Without animation both values change together, so act has nothing left to animate.
		targetProgress = progress;
		if (!animated)
			this.progress = progress;
	}

	/**
	 * Creates a {@link ProgressBar} with the given style.
	 * 
	 * @param style
	 *            The style used to define how the {@link ProgressBar} is
	 *            rendered.
	 */
	public ProgressBar(ProgressBarStyle style) {
		setStyle(style);
	}
}
