package com.jalbevio.commons.scene;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.Layout;

/**
 * The single-actor counterpart of {@link BaseWidgetGroup}: a {@link BaseActor} that takes part in
 * layout. A size change or invalidate() marks it for layout, and layout() runs at the latest when it
 * is drawn next. It draws nothing itself, so a plain BaseWidget serves as an invisible touch area.
 */
public class BaseWidget extends BaseActor implements Layout
{
	/**
	 * Starts true, so the first validate lays the widget out.
	 */
	private boolean needsLayout = true;
	/**
	 * fillParent is read only in validate, so a new parent size is taken up at the next draw, not
	 * at once.
	 */
	private boolean fillParent, layoutEnabled = true;

	@Override
	public void draw(Batch batch, float parentAlpha)
	{
		// Layout runs before drawing so the widget is up to date for this frame.
		validate();
	}

	@Override
	public float getMaxHeight()
	{
		// Zero means no maximum, as scene2d layouts read it.
		return 0;
	}

	@Override
	public float getMaxWidth()
	{
		return 0;
	}

	@Override
	public float getMinHeight()
	{
		// The minimum size follows the preferred size, so a subclass that overrides the preferred
		// sizes changes both.
		return getPrefHeight();
	}

	@Override
	public float getMinWidth()
	{
		return getPrefWidth();
	}

	@Override
	public float getPrefHeight()
	{
		return 0;
	}

	@Override
	public float getPrefWidth()
	{
		return 0;
	}

	@Override
	public void invalidate()
	{
		needsLayout = true;
	}

	@Override
	public void invalidateHierarchy()
	{
		invalidate();
		Group parent = getParent();
		// Invalidation spreads upward through every layout-aware parent.
		if(parent instanceof Layout)((Layout)parent).invalidateHierarchy();
	}

	@Override
	public void pack()
	{
		// An unchanged size marks nothing, so validate then lays out only if something else
		// invalidated the widget.
		setSize(getPrefWidth(), getPrefHeight());
		validate();
	}

	@Override
	public void layout()
	{
	}

	@Override
	public void setFillParent(boolean fillParent)
	{
		this.fillParent = fillParent;
	}

	@Override
	public void setLayoutEnabled(boolean enabled)
	{
		this.layoutEnabled = enabled;
		// Turning layout back on brings the widget up to date with what changed meanwhile.
		if(enabled) invalidateHierarchy();
	}

	@Override
	protected void sizeChanged()
	{
		// setSize to the current size does not reach this method.
		invalidate();
	}

	@Override
	public void validate()
	{
		// While layout is disabled, neither the fill size nor layout() is applied, and needsLayout
		// stays set for when layout is enabled again.
		if(!layoutEnabled)return;
		Actor parent = getParent();
		if(fillParent && parent != null)
		{
			float parentWidth, parentHeight;
			Stage stage = getStage();
			// The root group of the stage takes the stage size, not its own size.
			if(stage != null && parent == stage.getRoot())
			{
				parentWidth = stage.getWidth();
				parentHeight = stage.getHeight();
			}
			else
			{
				parentWidth = parent.getWidth();
				parentHeight = parent.getHeight();
			}
			if(getWidth() != parentWidth || getHeight() != parentHeight)
			{
				setSize(parentWidth, parentHeight);
				invalidate();
			}
		}
		if(!needsLayout) return;
		// The flag is cleared before layout, so an invalidate during layout causes another layout
		// on the next validate.
		needsLayout = false;
		layout();
	}
}
