package com.jalbevio.commons.scene;

import com.jalbevio.commons.graphics.AppSkin;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.Layout;

/**
 * Shows a part of a larger widget and scrolls it by dragging. The widget is sized to its preferred
 * size, but at least to the pane's size (exactly the pane's size along an axis whose scrolling is
 * disabled), and is drawn clipped to the pane. Further actors added with addActor are drawn over the
 * widget and do not scroll.
 * <p>
 * The scroll amounts are measured from the widget's left and top edges. A drag moves the widget
 * with the finger; once the finger lifts, the drag continues as a fling if it covered at least
 * flingMinDistance, and {@link #onDragged(float, float)} is called with the whole drag distance.
 * A drag that starts on a child cancels the child's touch, so a button under the finger is not
 * clicked. With smooth scrolling, scrollTo moves the shown part there over a few frames.
 */
public class ScrollPane extends BaseWidgetGroup
{
	/**
	 * A drag starts only after the finger moved this far, so a tap still reaches the children.
	 */
	private static final float DRAG_START_DISTANCE = 14;
	/**
	 * How long a fling lasts, in seconds. Its speed falls linearly to zero, so it travels about
	 * half its start speed times FLING_TIME: 600 pixels per second carry on for about 300 pixels.
	 */
	private static final float FLING_TIME = 1f;

	/**
	 * The least drag distance, in pixels along either axis, that continues as a fling.
	 */
	protected float flingMinDistance = 20;

	private Actor widget;
	private boolean scrollingDisabledX, scrollingDisabledY;
	private boolean smoothScrolling;
	/**
	 * The amounts are the scroll target and the visual amounts what is shown; both stay within 0
	 * to maxX and maxY, which layout() sets.
	 */
	private float amountX, amountY, visualAmountX, visualAmountY, maxX, maxY;
	private float velocityX, velocityY, flingTimer;

	private int dragPointer = -1;
	private boolean dragging;
	private float dragStartX, dragStartY, dragStartAmountX, dragStartAmountY, dragTime, lastX, lastY;

	/**
	 * Creates a pane with the default ScrollPaneStyle of the {@link AppSkin}, if the skin has one.
	 */
	public ScrollPane()
	{
		ScrollPaneStyle style = AppSkin.getInstance().get(ScrollPaneStyle.class);
		if(style != null) setBackground(style.background);
		addListener(new DragListener());
	}

	@Override
	public void act(float delta)
	{
		super.act(delta);

		// Counted from the moment the drag passed DRAG_START_DISTANCE, not from touch down; the
		// fling speed divides by it.
		if(dragging) dragTime += delta;

		if(flingTimer > 0)
		{
			// The fling slows down linearly until FLING_TIME has passed.
			float alpha = flingTimer / FLING_TIME;
			// A drag to the right lowers amountX, and a drag up raises amountY, which counts from
			// the top; the fling keeps those signs.
			amountX = MathUtils.clamp(amountX - velocityX * alpha * delta, 0, maxX);
			amountY = MathUtils.clamp(amountY + velocityY * alpha * delta, 0, maxY);
			flingTimer -= delta;
			visualAmountX = amountX;
			visualAmountY = amountY;
		}
		else if(smoothScrolling && !dragging)
		{
			// Eases in: fast while far away, at least 200 pixels per second near the end.
			if(visualAmountX < amountX) visualAmountX = Math.min(amountX, visualAmountX + Math.max(200 * delta, (amountX - visualAmountX) * 7 * delta));
			else if(visualAmountX > amountX) visualAmountX = Math.max(amountX, visualAmountX - Math.max(200 * delta, (visualAmountX - amountX) * 7 * delta));
			// Each step is the larger of 200 * delta and 7 * delta of the distance left: at 60
			// frames per second with 300 pixels left, 35 pixels.
			if(visualAmountY < amountY) visualAmountY = Math.min(amountY, visualAmountY + Math.max(200 * delta, (amountY - visualAmountY) * 7 * delta));
			else if(visualAmountY > amountY) visualAmountY = Math.max(amountY, visualAmountY - Math.max(200 * delta, (visualAmountY - amountY) * 7 * delta));
		}
		else
		{
			visualAmountX = amountX;
			visualAmountY = amountY;
		}
		updateWidgetPosition();
	}

	@Override
	public void draw(Batch batch, float parentAlpha)
	{
		// Layout runs first, so maxY is current before the widget is placed from it.
		validate();
		updateWidgetPosition();
		super.draw(batch, parentAlpha);
	}

	@Override
	protected void drawChildren(Batch batch, float parentAlpha)
	{
		// Here a transformed pane draws in its own coordinates, an untransformed one at its position.
		float x = isTransform() ? 0 : getX();
		float y = isTransform() ? 0 : getY();
		// Flushing before the clip keeps earlier draws out of it; flushing inside draws the
		// children before the clip ends. With an empty area clipBegin fails and nothing is drawn.
		batch.flush();
		if(clipBegin(x, y, getWidth(), getHeight()))
		{
			super.drawChildren(batch, parentAlpha);
			batch.flush();
			clipEnd();
		}
	}

	@Override
	public Actor hit(float x, float y, boolean touchable)
	{
		// The parts of the widget scrolled out of view lie outside the pane and take no touches.
		if(x < 0 || x >= getWidth() || y < 0 || y >= getHeight()) return null;
		return super.hit(x, y, touchable);
	}

	@Override
	public void layout()
	{
		super.layout();
		if(widget == null) return;

		float areaWidth = getWidth(), areaHeight = getHeight();
		float widgetWidth, widgetHeight;
		if(widget instanceof Layout)
		{
			widgetWidth = ((Layout)widget).getPrefWidth();
			widgetHeight = ((Layout)widget).getPrefHeight();
		}
		else
		{
			widgetWidth = widget.getWidth();
			widgetHeight = widget.getHeight();
		}
		// For example a 400 pixels wide pane and a widget preferring 1000 give width 1000 and maxX
		// 600; preferring 300 gives 400 and maxX 0, so maxX and maxY are never negative.
		widgetWidth = scrollingDisabledX ? areaWidth : Math.max(areaWidth, widgetWidth);
		widgetHeight = scrollingDisabledY ? areaHeight : Math.max(areaHeight, widgetHeight);
		maxX = widgetWidth - areaWidth;
		maxY = widgetHeight - areaHeight;

		widget.setSize(widgetWidth, widgetHeight);
		if(widget instanceof Layout) ((Layout)widget).validate();

		// A smaller widget or pane may leave the old amounts out of range.
		amountX = MathUtils.clamp(amountX, 0, maxX);
		amountY = MathUtils.clamp(amountY, 0, maxY);
		visualAmountX = MathUtils.clamp(visualAmountX, 0, maxX);
		visualAmountY = MathUtils.clamp(visualAmountY, 0, maxY);
		updateWidgetPosition();
	}

	/**
	 * Called when a drag ends, with the distance the finger moved from where it touched down
	 * (positive to the right and up). Does nothing by default.
	 */
	protected void onDragged(float deltaX, float deltaY)
	{
	}

	/**
	 * Scrolls as little as needed to show the given area of the widget, given in the widget's
	 * coordinates (y up from its bottom edge).
	 */
	public void scrollTo(float x, float y, float width, float height)
	{
		validate();

		float amountX = this.amountX;
		// The right edge is checked first, so an area wider than the pane shows its left edge.
		if(x + width > amountX + getWidth()) amountX = x + width - getWidth();
		if(x < amountX) amountX = x;
		this.amountX = MathUtils.clamp(amountX, 0, maxX);

		// The area's top and bottom measured from the widget's top edge, like amountY.
		float top = maxY + getHeight() - y - height;
		float bottom = top + height;
		float amountY = this.amountY;
		// With pane height 400 and maxY 600, an area at y 900 of height 100 has top 0, the
		// widget's top edge. An area taller than the pane shows its top.
		if(bottom > amountY + getHeight()) amountY = bottom - getHeight();
		if(top < amountY) amountY = top;
		this.amountY = MathUtils.clamp(amountY, 0, maxY);

		// A running fling would otherwise overwrite the new amounts on the next frame.
		flingTimer = 0;
		if(!smoothScrolling) updateVisualScroll();
	}

	/**
	 * Turns scrolling off along each axis; the widget is then as large as the pane along it.
	 */
	public void setScrollingDisabled(boolean x, boolean y)
	{
		scrollingDisabledX = x;
		scrollingDisabledY = y;
		invalidate();
	}

	/**
	 * If true, scrollTo moves the shown part over several frames instead of at once.
	 */
	public void setSmoothScrolling(boolean smoothScrolling)
	{
		this.smoothScrolling = smoothScrolling;
	}

	/**
	 * Sets the scrolled widget, replacing the previous one, and scrolls back to its top left.
	 */
	public void setWidget(Actor widget)
	{
		if(this.widget != null) this.widget.remove();
		this.widget = widget;
		amountX = amountY = visualAmountX = visualAmountY = 0;
		if(widget != null)
		{
			addActor(widget);
			// The widget is drawn below the other actors of the pane.
			widget.toBack();
		}
		invalidate();
	}

	/**
	 * Shows the scroll target at once, skipping a running smooth scroll.
	 */
	public void updateVisualScroll()
	{
		visualAmountX = amountX;
		visualAmountY = amountY;
		updateWidgetPosition();
	}

	private void updateWidgetPosition()
	{
		if(widget == null) return;
		// amountY counts from the top, the widget's y from the bottom.
		widget.setPosition(-visualAmountX, -(maxY - visualAmountY));
	}

	/**
	 * Follows a single pointer: moves the widget while dragging, then flings and reports the drag.
	 */
	private class DragListener extends InputListener
	{
		@Override
		public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
		{
			// A second pointer is refused, and without its touchDown it gets no touchUp here
			// either.
			if(dragPointer != -1) return false;
			dragPointer = pointer;
			dragging = false;
			dragStartX = lastX = x;
			dragStartY = lastY = y;
			dragStartAmountX = amountX;
			dragStartAmountY = amountY;
			flingTimer = 0;
			return true;
		}

		@Override
		public void touchDragged(InputEvent event, float x, float y, int pointer)
		{
			if(pointer != dragPointer) return;
			lastX = x;
			lastY = y;
			float deltaX = x - dragStartX, deltaY = y - dragStartY;
			if(!dragging)
			{
				if(Math.abs(deltaX) < DRAG_START_DISTANCE && Math.abs(deltaY) < DRAG_START_DISTANCE) return;
				dragging = true;
				dragTime = 0;
				// The children lose this touch, so nothing under the finger is clicked.
				Stage stage = getStage();
				if(stage != null) stage.cancelTouchFocusExcept(this, ScrollPane.this);
			}
			// The amounts are set from where the drag started: a start amountX of 100 and a finger
			// 30 pixels to the right give 70.
			if(!scrollingDisabledX) amountX = MathUtils.clamp(dragStartAmountX - deltaX, 0, maxX);
			if(!scrollingDisabledY) amountY = MathUtils.clamp(dragStartAmountY + deltaY, 0, maxY);
			visualAmountX = amountX;
			visualAmountY = amountY;
			updateWidgetPosition();
		}

		@Override
		public void touchUp(InputEvent event, float x, float y, int pointer, int button)
		{
			if(pointer != dragPointer) return;
			// Freed before the dragging check, so a tap also releases the pointer; a tap neither
			// flings nor calls onDragged.
			dragPointer = -1;
			if(!dragging) return;
			dragging = false;

			// A touch taken away by the stage ends the drag where the finger was last seen, without
			// a fling.
			boolean cancelled = event.isTouchFocusCancel();
			float deltaX = (cancelled ? lastX : x) - dragStartX, deltaY = (cancelled ? lastY : y) - dragStartY;
			if(!cancelled && (Math.abs(deltaX) >= flingMinDistance || Math.abs(deltaY) >= flingMinDistance))
			{
				// The average speed of the drag carries on.
				float time = Math.max(dragTime, 0.05f);
				// The floor of 0.05 seconds caps the speed: a 100 pixel drag within one frame
				// flings at most 2000 pixels per second.
				velocityX = scrollingDisabledX ? 0 : deltaX / time;
				velocityY = scrollingDisabledY ? 0 : deltaY / time;
				flingTimer = FLING_TIME;
			}
			// Called for cancelled drags too, with the distance to where the finger was last seen.
			onDragged(deltaX, deltaY);
		}
	}

	/**
	 * The style of a {@link ScrollPane}, read from the skin JSON as "ScrollPaneStyle".
	 */
	public static class ScrollPaneStyle
	{
		/**
		 * Drawn behind the widget; optional.
		 */
		public Drawable background;

		public ScrollPaneStyle()
		{
		}
	}
}
