/*
 * Adds a lazy layout cycle to the group. Size and child changes mark it dirty, and validate,
 * called at the start of each draw and by pack, first resizes it to the parent when fillParent is
 * on, then runs layout once per invalidation. Invalidation climbs through Layout ancestors. An
 * optional background Drawable is drawn tinted by the group color and sets the aspect ratio for
 * automatic sizing. Preferred, minimum and maximum sizes are 0 here and layout does nothing,
 * leaving both to subclasses.
 */
package com.jalbevio.commons.scene;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.Layout;
import com.badlogic.gdx.utils.Array;

public class BaseWidgetGroup extends BaseGroup implements Layout
{
	/**
	 * Starts true so the first validate runs layout.
	 */
	private boolean needsLayout = true;
	private boolean fillParent, layoutEnabled = true;
	private Drawable background;
	
	@Override
	protected void childrenChanged()
	{
		// Adding or removing children dirties this group and its Layout ancestors.
		invalidateHierarchy();
	}

	@Override
	public void draw(Batch batch, float parentAlpha)
	{
		validate();
		super.draw(batch, parentAlpha);
	}
	
	@Override
	protected void drawBackground(Batch batch, float parentAlpha, float x, float y)
	{
		if(background != null)
		{
			Color color = getColor();
			// Tints with the group color, with its alpha multiplied by the inherited alpha.
			batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
			background.draw(batch, x, y, getWidth(), getHeight());
		}
	}

	@Override
	public float getAutoHeight(float w)
	{
		if(background == null)return w;
		// Keeps the background's min-size aspect ratio; a 20x10 background gives height 50 for
		// width 100.
		return w / background.getMinWidth() * background.getMinHeight();
	}

	@Override
	public float getAutoWidth(float h)
	{
		if(background == null) return h;
		return h / background.getMinHeight() * background.getMinWidth();
	}

	public Drawable getBackground()
	{
		return background;
	}
	
	@Override
	public float getMaxHeight()
	{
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
		// Propagation stops at the first ancestor that is not a Layout.
		if(parent instanceof Layout)((Layout)parent).invalidateHierarchy();
	}

	public boolean needsLayout()
	{
		return needsLayout;
	}
	
	/**
	 * A second pass handles layouts whose preferred size changes once layout has run.
	 */
	public void pack()
	{
		setSize(getPrefWidth(), getPrefHeight());
		validate();
		if(needsLayout)
		{
			setSize(getPrefWidth(), getPrefHeight());
			validate();
		}
	}
	
	@Override
	public void layout()
	{
	}
	
	public void setBackground(String name)
	{
		background = skin.getDrawable(name);
	}
	
	public void setBackground(Drawable background)
	{
		this.background = background;
	}

	public void setFillParent(boolean fillParent)
	{
		this.fillParent = fillParent;
	}
	
	@Override
	public void setLayoutEnabled(boolean enabled)
	{
		if(this.layoutEnabled == enabled)return;
		this.layoutEnabled = enabled;
		// Layout children receive the flag directly; plain Groups are walked through to reach
		// Layouts below them.
		setLayoutEnabled(this, enabled);
	}

	@Override
	protected void sizeChanged()
	{
		invalidate();
	}
	
	@Override
	public void validate()
	{
		// With layout disabled, neither fill-parent sizing nor layout runs, and needsLayout stays
		// as it is.
		if(!layoutEnabled)return;
		Actor parent = getParent();
		if(fillParent && parent != null)
		{
			float parentWidth, parentHeight;
			Stage stage = getStage();
			// A child of the stage root takes the stage's size rather than the root actor's.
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
				setWidth(parentWidth);
				setHeight(parentHeight);
				invalidate();
			}
		}
		// The flag is cleared before layout, so an invalidate made during layout schedules another
		// pass.
		if(!needsLayout) return;
		needsLayout = false;
		layout();
	}
	private void setLayoutEnabled(Group parent, boolean enabled)
	{
		Array<Actor> children = parent.getChildren();
		for(int i = 0, n = children.size; i < n; i++)
		{
			Actor actor = children.get(i);
			if(actor instanceof Layout) ((Layout)actor).setLayoutEnabled(enabled);
			else if(actor instanceof Group) setLayoutEnabled((Group)actor, enabled);
		}
	}
}
