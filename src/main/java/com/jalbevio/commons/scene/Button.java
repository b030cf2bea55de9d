package com.jalbevio.commons.scene;

import com.jalbevio.commons.graphics.AppSkin;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.Layout;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.SnapshotArray;

/**
 * A button: a {@link BaseWidgetGroup} drawing the background of its current state, with an optional
 * child centred on it.
 * <p>
 * States: pressed while a touch holds it (and a moment after a quick tap), over while the pointer
 * is over it, checked after an odd number of clicks, disabled while it is not touchable. Each click
 * toggles the checked state and fires a {@link ChangeListener.ChangeEvent}; a listener that cancels
 * the event keeps the previous checked state.
 */
public class Button extends BaseWidgetGroup {
	/**
	 * The style used to draw the button.
	 */
	protected ButtonStyle style;

	/**
	 * True after an odd number of clicks.
	 */
	protected boolean isChecked;

	/**
	 * Kept in a field so clearListeners can add it back and the state queries can ask it.
	 */
	private final ClickListener clickListener;
	private Actor child;

	/**
	 * Creates a {@link Button} with the default style of the {@link AppSkin}.
	 */
	public Button() {
		// The skin must define a default ButtonStyle.
		this(AppSkin.getInstance().get(ButtonStyle.class));
	}

	/**
	 * Creates a {@link Button} with the style named {@code styleName}.
	 */
	public Button(String styleName) {
		this(AppSkin.getInstance().get(styleName, ButtonStyle.class));
	}

	/**
	 * Creates a {@link Button} with the given style, sized to its preferred size.
	 */
	public Button(ButtonStyle style) {
		// clearListeners adds this listener back, so clearing listeners never removes the click
		// handling.
		addListener(clickListener = new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// A disabled button neither toggles nor fires.
				if (isDisabled())
					return;

				isChecked = !isChecked;
				// The event is pooled and freed right after firing, so listeners must not keep it.
				ChangeListener.ChangeEvent changeEvent = Pools.obtain(ChangeListener.ChangeEvent.class);
				// A cancelled event undoes the toggle.
				if (fire(changeEvent))
					isChecked = !isChecked;
				Pools.free(changeEvent);
			}
		});

		setStyle(style);
		// Sized after setStyle, because the preferred size depends on the up drawable.
		setSize(getPrefWidth(), getPrefHeight());
	}

	/**
	 * Removes the listeners added to the button but keeps its own click listener, so a button whose
	 * change listener is replaced (as the alert dialog does) still clicks.
	 */
	@Override
	public void clearListeners() {
		super.clearListeners();
		// super removed this listener too, so adding it again leaves exactly one copy.
		addListener(clickListener);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// The layout must be done before the children are moved by the state offset below.
		validate();

		// The offsets are fractions of the button size; LabelDrawLayer applies the same rule to the
		// labels it draws for this button.
		float offsetX, offsetY;
		// Disabled outranks pressed, matching the order in getBackgroundDrawable.
		if (isPressed() && !isDisabled()) {
			offsetX = style.pressedOffsetX;
			offsetY = style.pressedOffsetY;
		} else if (isDisabled()) {
			offsetX = style.disabledOffsetX;
			offsetY = style.disabledOffsetY;
		} else {
			offsetX = style.unpressedOffsetX;
			offsetY = style.unpressedOffsetY;
		}
		// Example: pressedOffsetY -0.05 on a button 120 tall moves the children 6 down.
		offsetX *= getWidth();
		offsetY *= getHeight();

		SnapshotArray<Actor> children = getChildren();
		boolean offset = offsetX != 0 || offsetY != 0;
		if (offset) {
			// Moves every child, not only the one set by setChild.
			for (int i = 0; i < children.size; i++)
				children.get(i).moveBy(offsetX, offsetY);
		}
		super.draw(batch, parentAlpha);
		// The children are moved back after drawing, so the offset never stays in their stored
		// positions or hit areas.
		if (offset) {
			for (int i = 0; i < children.size; i++)
				children.get(i).moveBy(-offsetX, -offsetY);
		}
	}

	@Override
	protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
		Drawable background = getBackgroundDrawable();
		if (background != null) {
			Color color = getColor();
			// The alpha is multiplied by the parent's, so a fading parent fades the background
			// too.
			batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
			background.draw(batch, x, y, getWidth(), getHeight());
		}
	}

	/**
	 * The drawable for the current state, by priority: disabled, pressed, checked (checked over while
	 * over), over, then up. A state without a drawable falls through to the next one.
	 */
	private Drawable getBackgroundDrawable() {
		if (isDisabled() && style.disabled != null)
			return style.disabled;
		if (isPressed() && style.down != null)
			return style.down;
		// A checked button with neither checkedOver nor checked falls back to up, not to over.
		if (isChecked) {
			if (isOver() && style.checkedOver != null)
				return style.checkedOver;
			if (style.checked != null)
				return style.checked;
		} else if (isOver() && style.over != null)
			return style.over;
		return style.up;
	}

	/**
	 * The larger of the child's preferred height and the background's minimum height.
	 */
	@Override
	public float getPrefHeight() {
		float height = 0;
		// A child that is not a Layout counts at its current size.
		if (child instanceof Layout)
			height = ((Layout) child).getPrefHeight();
		else if (child != null)
			height = child.getHeight();
		// Uses the background set by setStyle (style.up), not the state drawable, so a change of
		// state never changes the preferred size.
		Drawable background = getBackground();
		if (background != null)
			height = Math.max(height, background.getMinHeight());
		return height;
	}

	/**
	 * The larger of the child's preferred width and the background's minimum width.
	 */
	@Override
	public float getPrefWidth() {
		float width = 0;
		if (child instanceof Layout)
			width = ((Layout) child).getPrefWidth();
		else if (child != null)
			width = child.getWidth();
		Drawable background = getBackground();
		if (background != null)
			width = Math.max(width, background.getMinWidth());
		return width;
	}

	public ButtonStyle getStyle() {
		return style;
	}

	/**
	 * A button is disabled while it does not take touches.
	 */
	public boolean isDisabled() {
		// Touchable.enabled and childrenOnly both count as enabled.
		return getTouchable() == Touchable.disabled;
	}

	public boolean isOver() {
		return clickListener.isOver();
	}

	public boolean isPressed() {
		return clickListener.isVisualPressed();
	}

	/**
	 * Centres the child in the button, or, when the style has padding, in the area left inside
	 * the padding. The child keeps its size.
	 */
	@Override
	public void layout() {
		super.layout();
		if (child == null)
			return;

		float width = getWidth(), height = getHeight();
		float left = 0, right = 0, top = 0, bottom = 0;
		if (style.padding) {
			// The padding values are fractions of the button size.
			left = style.left * width;
			right = style.right * width;
			top = style.top * height;
			bottom = style.bottom * height;
		}
		// Example: 200 wide with left 0.1 and right 0.3 gives left 20, right 60 and the centre at
		// 20 + 120 / 2 = 80.
		child.setPosition(left + (width - left - right) / 2, bottom + (height - bottom - top) / 2, Align.center);
	}

	/**
	 * Replaces the child; the previous one is removed from the button.
	 */
	public void setChild(Actor child) {
		// Setting the same child again does nothing, so the child is not removed and added back.
		if (this.child == child)
			return;
		if (this.child != null)
			this.child.remove();
		this.child = child;
		// Passing null only removes the current child.
		if (child != null)
			addActor(child);
	}

	/**
	 * Sets the style; the up drawable becomes the background that sizes the button (see
	 * {@link BaseWidgetGroup#getAutoWidth(float)}).
	 */
	public void setStyle(ButtonStyle style) {
		if (style == null)
			throw new IllegalArgumentException("style cannot be null.");
		this.style = style;
		// Only up becomes the background; the other state drawables are chosen at draw time.
		setBackground(style.up);
		// The new up drawable can change the minimum size, so the parents are told to lay out
		// again.
		invalidateHierarchy();
	}

	/**
	 * Represents the style used to define how a {@link Button} is rendered. It is read from the
	 * skin JSON as "ButtonStyle", the drawables given by name.
	 */
	public static class ButtonStyle {
		/**
		 * The background for each state; only up is needed, a missing one falls back as described
		 * in {@link Button}.
		 */
		public Drawable up, down, over, checked, checkedOver, disabled;

		/**
		 * How far the children move in each state, as fractions of the button width and height.
		 */
		public float pressedOffsetX, pressedOffsetY, unpressedOffsetX, unpressedOffsetY, disabledOffsetX,
				disabledOffsetY;

		/**
		 * If true, the child is centred inside the padding given by top, right, bottom and left,
		 * fractions of the button height and width.
		 */
		public boolean padding;
		/**
		 * These values are ignored while padding is false.
		 */
		public float top, right, bottom, left;

		public ButtonStyle() {
		}

		/**
		 * The other drawables, the offsets and the padding stay null, zero and false.
		 */
		public ButtonStyle(Drawable up, Drawable down, Drawable checked) {
			this.up = up;
			this.down = down;
			this.checked = checked;
		}

		/**
		 * Copies all fields; the drawables are shared with the source.
		 */
		public ButtonStyle(ButtonStyle style) {
			up = style.up;
			down = style.down;
			over = style.over;
			checked = style.checked;
			checkedOver = style.checkedOver;
			disabled = style.disabled;

			pressedOffsetX = style.pressedOffsetX;
			pressedOffsetY = style.pressedOffsetY;
			unpressedOffsetX = style.unpressedOffsetX;
			unpressedOffsetY = style.unpressedOffsetY;
			disabledOffsetX = style.disabledOffsetX;
			disabledOffsetY = style.disabledOffsetY;

			padding = style.padding;
			top = style.top;
			right = style.right;
			bottom = style.bottom;
			left = style.left;
		}
	}
}
