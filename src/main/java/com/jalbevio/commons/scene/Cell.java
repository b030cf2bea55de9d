package com.jalbevio.commons.scene;

import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * One cell of a {@link Table}: the actor it holds, the size the table gives that actor and whether
 * the cell's column and row take a share of the table's spare space.
 */
public class Cell
{
	private final Table table;
	Actor actor;
	/**
	 * Both stay zero until size is called.
	 */
	float width, height;
	boolean expandX, expandY;
	/**
	 * True for the last cell of a row; the next cell starts a new row.
	 */
	boolean endRow;
	int column, row;

	Cell(Table table)
	{
		this.table = table;
	}

	/**
	 * The column and the row of this cell share the table's spare width and height with the other
	 * expanded columns and rows. The actor keeps its size and is centred in the larger cell.
	 */
	public Cell expand()
	{
		// When the cell already expands both ways, nothing is invalidated, so repeated calls cause
		// no layout.
		if(!expandX || !expandY)
		{
			expandX = true;
			expandY = true;
			table.invalidate();
		}
		return this;
	}

	/**
	 * Ends the table's current row, so the next cell added starts a new one.
	 */
	public Cell row()
	{
		// Returns this cell, so calls chained after row() still apply to it.
		table.row();
		return this;
	}

	/**
	 * The size the table gives the actor at every layout.
	 */
	public Cell size(float width, float height)
	{
		// An unchanged size does not invalidate, so the table's own layout, which sizes the actors
		// and through them their cells, does not cause another layout.
		if(this.width != width || this.height != height)
		{
			this.width = width;
			this.height = height;
			table.invalidate();
		}
		return this;
	}
}
