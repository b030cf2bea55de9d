/*
 * Declares positioning and sizing operations for scene objects: coordinates and sizes can be set
 * directly, at an alignment point, or against a given parent Actor, and read back per alignment,
 * with each implementing class supplying the behavior.
 */
package com.jalbevio.commons.scene;

import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * \brief An interface Containing Utilities for objects in a UI system
 */
public interface SceneObject {
	public void setPosition(float x, float y);
	public void setPosition(float x, float y, int align);
	public void setPositionX(float x, float y);
	public void setPositionX(float x, float y, int align);
	/**
	 * The reference Actor is passed in by the caller on each call.
	 */
	public void setPositionRelative(float x, float y, Actor parent);
	public void setPositionRelative(float x, float y, int align, Actor parent);
	public void setSize(float width, float height);
	public void setSizeFit(float width, float height);
	public void setSizeX(float width, float height);
	public void setSizeRelative(float width, float height, Actor parent);
	public float getAutoHeight(float width);
	public float getAutoWidth(float height);

	public void setX(float x);
	public void setX(float x, int align);
	public void setY(float y);
	public void setY(float y, int align);
	
	/**
	 * The int align overloads pair with the aligned setters above.
	 */
	public float getX();
	public float getX(int align);
	public float getY();
	public float getY(int align);
	
	public float getWidth();
	public float getHeight();
}
