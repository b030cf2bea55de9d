/*
 * Scene2d group that draws an optional background and its children, with optional rectangle
 * culling and a per-child override of inherited alpha. It also adds pooling reset, language
 * propagation, and position and size helpers that read small numbers as fractions of the parent or
 * screen size. draw uses either the transformed or the untransformed path. On the untransformed
 * path, each child is shifted by the group's position, drawn, then moved back. setSizeX resolves a
 * negative size through getAutoWidth/getAutoHeight, which subclasses override to keep an aspect
 * ratio.
 */
package com.jalbevio.commons.scene;

import com.jalbevio.commons.graphics.AppSkin;
import com.jalbevio.commons.localization.Language;
import com.jalbevio.commons.localization.Localizable;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.SnapshotArray;

public class BaseGroup extends Group implements Pool.Poolable, Localizable, SceneObject
{
	/**
	 * When set, drawChildren skips visible children whose bounds do not overlap this rectangle,
	 * given in the group's local coordinates.
	 */
	private Rectangle cullingArea;
	/**
	 * When true, draw replaces the incoming parent alpha with 1, so fading ancestors does not fade
	 * this group.
	 */
	boolean ignoresParentAlpha;
	protected AppSkin skin;

	public BaseGroup()
	{
		skin = AppSkin.getInstance();
		// Transform is off by default, so drawChildren takes the offset path unless a caller turns
		// it back on.
		setTransform(false);
	}

	public void addActors(Actor... actors)
	{
		for(int i = 0; i < actors.length; i++)
			addActor(actors[i]);
	}
	
	@Override
	public float getAutoWidth(float h)
	{
		// Defaults to a 1:1 aspect; setSizeX calls this for a negative width, so setSizeX(-1, 50)
		// gives 50x50.
		return h;
	}
	
	@Override
	public float getAutoHeight(float w)
	{
		return w;
	}

	/**
	 * Hook for subclasses; x and y are 0 when the transform is applied, otherwise they are the
	 * group's position in parent coordinates.
	 */
	protected void drawBackground(Batch batch, float parentAlpha, float x, float y)
	{
		
	}
	
	/** Draws the background and the children, applying the transform if needed. */
	public void draw(Batch batch, float parentAlpha)
	{
		if(ignoresParentAlpha)parentAlpha = 1f;
		boolean isTransform = isTransform();
		if(isTransform)
		{
			// The batch matrix already places the group, so the background draws at the local
			// origin.
			applyTransform(batch, computeTransform());
			drawBackground(batch, parentAlpha, 0, 0);
		}
		else
			drawBackground(batch, parentAlpha, getX(), getY());
		drawChildren(batch, parentAlpha);
		// Must follow drawChildren so the batch matrix is restored before siblings are drawn.
		if(isTransform)resetTransform(batch);
	}

	protected void drawChildren(Batch batch, float parentAlpha)
	{
		// Children receive the product of the incoming alpha and this group's own alpha.
		parentAlpha *= getAlpha();
		SnapshotArray<Actor> children = getChildren();
		// The begin/end snapshot lets children be added or removed during drawing without
		// disturbing this loop.
		Actor[] actors = children.begin();
		Rectangle cullingArea = this.cullingArea;
		int i = 0;
		if(cullingArea != null)
		{
			// Draw children only if inside culling area.
			float cullLeft = cullingArea.x;
			float cullRight = cullLeft + cullingArea.width;
			float cullBottom = cullingArea.y;
			float cullTop = cullBottom + cullingArea.height;
			if(isTransform())
			{
				for(int n = children.size; i < n; i++)
				{
					Actor child = actors[i];
					if(!child.isVisible()) continue;
					float cx = child.getX();
					float cy = child.getY();
					// Overlap test on local positions; a child at x=-30 with width 20 ends at -10
					// and is skipped when cullLeft is 0.
					if(cx <= cullRight && cy <= cullTop && cx + child.getWidth() >= cullLeft && cy
							+ child.getHeight() >= cullBottom)
					{
						// Children reporting ignoresParentAlpha are drawn at full opacity
						// regardless of this group's alpha.
						if(child instanceof BaseActor && ((BaseActor)child).ignoresParentAlpha()) child.draw(batch, 1f);
						else child.draw(batch, parentAlpha);
					}
				}
			}
			else
			{
				// No transform for this group, offset each child by the group position.
				float offsetX = getX(), offsetY = getY();
				// The group's position is zeroed for the loop and restored afterwards; culling
				// still uses the children's unshifted local positions.
				setPosition(0, 0);
				for(int n = children.size; i < n; i++)
				{
					Actor child = actors[i];
					if(!child.isVisible()) continue;
					float cx = child.getX();
					float cy = child.getY();
					if(cx <= cullRight && cy <= cullTop && cx + child.getWidth() >= cullLeft && cy
							+ child.getHeight() >= cullBottom)
					{
						// With the group at (100, 40) and a child at (10, 5), the child draws at
						// (110, 45) and then returns to (10, 5).
						child.setPosition(cx + offsetX, cy + offsetY);
						if(child instanceof BaseActor && ((BaseActor)child).ignoresParentAlpha()) child.draw(batch, 1f);
						else child.draw(batch, parentAlpha);
						child.setPosition(cx, cy);
					}
				}
				setPosition(offsetX, offsetY);
			}
		}
		else
		{
			// No culling, draw all children.
			if(isTransform())
			{
				for(int n = children.size; i < n; i++)
				{
					Actor child = actors[i];
					if(!child.isVisible()) continue;
					if(child instanceof BaseActor && ((BaseActor)child).ignoresParentAlpha()) child.draw(batch, 1f);
					else child.draw(batch, parentAlpha);
				}
			}
			else
			{
				// No transform for this group, offset each child by the group position.
				float offsetX = getX(), offsetY = getY();
				setPosition(0, 0);
				for(int n = children.size; i < n; i++)
				{
					Actor child = actors[i];
					if(!child.isVisible()) continue;
					float cx = child.getX(), cy = child.getY();
					child.setPosition(cx + offsetX, cy + offsetY);
					if(child instanceof BaseActor && ((BaseActor)child).ignoresParentAlpha()) child.draw(batch, 1f);
					else child.draw(batch, parentAlpha);
					child.setPosition(cx, cy);
				}
				setPosition(offsetX, offsetY);
			}
		}
		// Releases the snapshot taken by begin; every begin must be paired with this call.
		children.end();
	}

	public float getAlpha()
	{
		return getColor().a;
	}


	/**
	 * Forwards the change only to direct children implementing Localizable; deeper levels are
	 * reached only when those children forward it in turn.
	 */
	public void onLanguageChanged(Language language)
	{
		SnapshotArray<Actor> children = getChildren();
		Actor[] actors = children.begin();
		int i = 0;
		for(int n = children.size; i < n; i++)
		{
			Actor child = actors[i];
			if(child instanceof Localizable)((Localizable)child).onLanguageChanged(language);
		}
		children.end();
	}

	/**
	 * Returns the group to default color, bounds, flags and transform for reuse from a Pool, and
	 * detaches it from its parent; its children are not removed.
	 */
	public void reset()
	{
		this.setColor(Color.WHITE);
		setBounds(0, 0, 0, 0);
		ignoresParentAlpha = false;
		setName(null);
		remove();
		setTouchable(Touchable.enabled);
		setVisible(true);
		setOrigin(Align.center);
		setScale(1f);
		setRotation(0f);
		clearActions();
	}
	
	/**
	 * Keeps RGB and replaces only alpha.
	 */
	public void setAlpha(float a)
	{
		Color c = getColor();
		this.setColor(c.r, c.g, c.b, a);
	}

	public void setCullingArea(Rectangle cullingArea)
	{
		this.cullingArea = cullingArea;
	}
	
	public void setIgnoresParentAlpha(boolean ignoresParentAlpha)
	{
		this.ignoresParentAlpha = ignoresParentAlpha;
	}
	
	@Override
	public void setPositionRelative(float rx, float ry, Actor ref)
	{
		if(ref == null) throw new IllegalArgumentException("Argument a cannot be null!");
		// Positions at fractions of ref's size, adding ref's own x/y unless ref is the parent,
		// whose space this position is already in; rx=0.5 with a 200-wide parent gives x=100.
		setPosition(ref.getWidth() * rx + (ref == getParent() ? 0 : ref.getX()), ref.getHeight() * ry + (ref == getParent() ? 0 :  ref.getY()));
	}
	
	
	@Override
	public void setPositionRelative(float rx, float ry, int align, Actor ref)
	{
		if(ref == null) throw new IllegalArgumentException("Argument a cannot be null!");
		setPosition(ref.getWidth() * rx + (ref == getParent() ? 0 : ref.getX()), ref.getHeight() * ry + (ref == getParent() ? 0 : ref.getY()), align);
	}
	
	/**
	 * Values in [-2, 2] are fractions of the parent size, or of the screen with no parent; x=0.25
	 * in a 400-wide parent becomes 100, while x=3 stays 3 pixels.
	 */
	public void setPositionX(float x, float y)
	{
		Actor parent = getParent();
		if(parent != null)
		{
			if(x >= -2 && x <= 2)x *= parent.getWidth();
			if(y >= -2 && y <= 2)y *= parent.getHeight();
		}
		else
		{
			if(x >= -2 && x <= 2)x *= Gdx.graphics.getWidth();
			if(y >= -2 && y <= 2)y *= Gdx.graphics.getHeight();
		}
		setPosition(x, y);
	}
	
	
	public void setPositionX(float x, float y, int align)
	{
		Actor parent = getParent();
		if(parent != null)
		{
			if(x >= -2 && x <= 2)x *= parent.getWidth();
			if(y >= -2 && y <= 2)y *= parent.getHeight();
		}
		else
		{
			if(x >= -2 && x <= 2)x *= Gdx.graphics.getWidth();
			if(y >= -2 && y <= 2)y *= Gdx.graphics.getHeight();
		}
		setPosition(x, y, align);
	}
	
	@Override
	public void setSize(float w, float h)
	{
		super.setSize(w, h);
		// Inside a Table, the actor's cell is resized too, keeping it in step with the actor.
		if(getParent() instanceof Table)
		{
			Table t = (Table)getParent();
			Cell c = t.getCell(this);
			if(c != null) c.size(w, h);
		}
	}
	
	@Override
	public void setSizeFit(float w, float h)
	{
		setSizeX(w, -1);
		if(getHeight() > h)
			setSizeX(-1, h);
	}
	
	@Override
	public void setSizeRelative(float rw, float rh, Actor ref)
	{
		if(ref == null) throw new IllegalArgumentException("Argument a cannot be null!");
		setSizeX(ref.getWidth() * rw, ref.getHeight() * rh);
	}

	@Override
	public void setSizeX(float w, float h)
	{
		// Both negative fills the parent or screen; values in [0, 2] are fractions of it; a single
		// negative value is then derived from the other, so w=0.5, h=-1 in a 300-wide parent gives
		// w=150 and h=getAutoHeight(150).
		Actor parent = getParent();
		if(parent != null)
		{
			if(w < 0 && h < 0)
			{
				w = parent.getWidth();
				h = parent.getHeight();
			}
			else
			{
				if(w >= 0 && w <= 2)w *= parent.getWidth();
				if(h >= 0 && h <= 2)h *= parent.getHeight();
			}
		}
		else
		{
			if(w < 0 && h < 0)
			{
				w = Gdx.graphics.getWidth();
				h = Gdx.graphics.getHeight();
			}
			else
			{
				if(w >= 0 && w <= 2)w *= Gdx.graphics.getWidth();
				if(h >= 0 && h <= 2)h *= Gdx.graphics.getHeight();
			}
		}
		if(w < 0)w = getAutoWidth(h);
		if(h < 0)h = getAutoHeight(w);
		setSize(w, h);
	}
	
	@Override
	public void setVisible(boolean visible)
	{
		super.setVisible(visible);
		// Hiding zeroes layerParentAlpha on direct Label children; showing again does not restore
		// it here.
		if(!visible)
		{
			SnapshotArray<Actor> children = getChildren();
			Actor[] actors = children.begin();
			int i = 0;
			for (int n = children.size; i < n; i++)
			{
				Actor child = actors[i];
				if(child instanceof Label) ((Label) child).layerParentAlpha = 0f;
			}
			children.end();
		}
	}

	@Override
	public void setX(float x, int align)
	{
		// Align.right subtracts the full width; with neither left nor right, half is subtracted,
		// so x=100, width 40 and Align.center give 80.
		if((align & Align.right) != 0) x -= getWidth();
		else if((align & Align.left) == 0) x -= getWidth() / 2;
		setX(x);
	}
	
	@Override
	public void setY(float y, int align)
	{
		// Align.top subtracts the full height; with neither top nor bottom, half is subtracted to
		// center vertically.
		if((align & Align.top) != 0) y -= getHeight();
		else if((align & Align.bottom) == 0) y -= getHeight() / 2;
		setY(y);		
	}
}
