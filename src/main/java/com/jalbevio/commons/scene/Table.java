package com.jalbevio.commons.scene;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;

/**
 * A grid layout. add() puts an actor into the next cell of the current row and row() starts a new
 * row. Each column is as wide as its widest cell and each row as high as its highest cell; each
 * actor is sized to its cell's size and centred in the space of its column and row.
 * <p>
 * Spare space, when the table is larger than its grid, is shared equally by the expanded columns
 * (and rows); the grid is centred in the table. Without any expanded column the spare width is left
 * evenly on both sides. A cell takes the size its actor has when added, and BaseActor and BaseGroup
 * keep it in step when the actor is resized later.
 */
public class Table extends BaseWidgetGroup
{
	private final Array<Cell> cells = new Array<>();
	/**
	 * Only expandX and expandY are copied from here into new cells.
	 */
	private final Cell defaults = new Cell(this);

	private float[] columnWidths = new float[0], rowHeights = new float[0];
	private int columns, rows;

	/**
	 * Adds the actor in a new cell after the last one. The cell starts with the actor's current size
	 * and the settings of {@link #defaults()}.
	 */
	public Cell add(Actor actor)
	{
		Cell cell = new Cell(this);
		cell.actor = actor;
		cell.width = actor.getWidth();
		cell.height = actor.getHeight();
		cell.expandX = defaults.expandX;
		cell.expandY = defaults.expandY;
		cells.add(cell);
		addActor(actor);
		invalidateHierarchy();
		return cell;
	}

	@Override
	public void clearChildren(boolean unfocus)
	{
		cells.clear();
		super.clearChildren(unfocus);
		invalidateHierarchy();
	}

	/**
	 * Computes the grid: the column and row of every cell and the natural column widths and row
	 * heights.
	 */
	private void computeGrid()
	{
		int column = 0, row = 0;
		columns = 0;
		for(int i = 0, n = cells.size; i < n; i++)
		{
			Cell cell = cells.get(i);
			cell.column = column;
			cell.row = row;
			columns = Math.max(columns, column + 1);
			column++;
			if(cell.endRow)
			{
				row++;
				column = 0;
			}
		}
		// A last row without a row end still counts, and a row end after the last cell adds no
		// empty row. Five cells with row() after the second give 2 rows of 3 columns.
		rows = column > 0 ? row + 1 : row;

		columnWidths = new float[columns];
		rowHeights = new float[rows];
		for(int i = 0, n = cells.size; i < n; i++)
		{
			Cell cell = cells.get(i);
			// Sizes come from the cells, not from the actors' current sizes.
			columnWidths[cell.column] = Math.max(columnWidths[cell.column], cell.width);
			rowHeights[cell.row] = Math.max(rowHeights[cell.row], cell.height);
		}
	}

	/**
	 * The settings every new cell starts with.
	 */
	public Cell defaults()
	{
		return defaults;
	}

	/**
	 * The cell holding the actor, or null if the actor was not added with {@link #add(Actor)}.
	 */
	public Cell getCell(Actor actor)
	{
		for(int i = 0, n = cells.size; i < n; i++)
		{
			Cell cell = cells.get(i);
			if(cell.actor == actor) return cell;
		}
		return null;
	}

	@Override
	public float getPrefHeight()
	{
		computeGrid();
		return sum(rowHeights);
	}

	@Override
	public float getPrefWidth()
	{
		computeGrid();
		return sum(columnWidths);
	}

	@Override
	public void layout()
	{
		layoutCells();
	}

	/**
	 * Sizes and places every actor from its cell.
	 */
	private void layoutCells()
	{
		computeGrid();
		// Local copies: sizing an actor may lead to getPref*(), which computes the grid anew.
		float[] columnWidths = this.columnWidths, rowHeights = this.rowHeights;
		int columns = this.columns, rows = this.rows;

		// The spare space goes to the expanded columns and rows in equal parts.
		float spareWidth = getWidth() - sum(columnWidths);
		if(spareWidth > 0)
		{
			boolean[] expanded = new boolean[columns];
			int count = 0;
			for(int i = 0, n = cells.size; i < n; i++)
			{
				Cell cell = cells.get(i);
				if(cell.expandX && !expanded[cell.column])
				{
					expanded[cell.column] = true;
					count++;
				}
			}
			// A spare width of 100 with 2 expanded columns adds 50 to each. With none expanded,
			// count stays 0 but no column is marked, so nothing is divided.
			for(int c = 0; c < columns; c++)
				if(expanded[c]) columnWidths[c] += spareWidth / count;
		}
		float spareHeight = getHeight() - sum(rowHeights);
		if(spareHeight > 0)
		{
			boolean[] expanded = new boolean[rows];
			int count = 0;
			for(int i = 0, n = cells.size; i < n; i++)
			{
				Cell cell = cells.get(i);
				if(cell.expandY && !expanded[cell.row])
				{
					expanded[cell.row] = true;
					count++;
				}
			}
			for(int r = 0; r < rows; r++)
				if(expanded[r]) rowHeights[r] += spareHeight / count;
		}

		// The grid is centred; rows run from the top down, as the reading order.
		float gridLeft = (getWidth() - sum(columnWidths)) / 2;
		// y grows upwards: a 500 high table with rows summing to 300 puts the grid's top at 400.
		float gridTop = getHeight() - (getHeight() - sum(rowHeights)) / 2;
		float[] columnX = new float[columns];
		float x = gridLeft;
		for(int c = 0; c < columns; c++)
		{
			columnX[c] = x;
			x += columnWidths[c];
		}
		float[] rowTop = new float[rows];
		for(int r = 0; r < rows; r++)
			rowTop[r] = r == 0 ? gridTop : rowTop[r - 1] - rowHeights[r - 1];

		for(int i = 0, n = cells.size; i < n; i++)
		{
			Cell cell = cells.get(i);
			Actor actor = cell.actor;
			// Only a changed size is set, so unchanged actors are not invalidated again.
			if(actor.getWidth() != cell.width || actor.getHeight() != cell.height)
				actor.setSize(cell.width, cell.height);
			// An 80 wide cell in a 120 wide column starts 20 pixels into it.
			actor.setPosition(columnX[cell.column] + (columnWidths[cell.column] - cell.width) / 2,
					rowTop[cell.row] - rowHeights[cell.row] + (rowHeights[cell.row] - cell.height) / 2);
		}
	}

	@Override
	public Actor removeActorAt(int index, boolean unfocus)
	{
		// Children and cells are indexed apart, since actors added with addActor have no cell; the
		// cell is found by its actor.
		Actor actor = getChildren().get(index);
		Cell cell = getCell(actor);
		if(cell != null)
		{
			int cellIndex = cells.indexOf(cell, true);
			// A removed row end passes the row end on to the cell before it, so the rows after it
			// keep their places.
			if(cell.endRow && cellIndex > 0) cells.get(cellIndex - 1).endRow = true;
			cells.removeIndex(cellIndex);
		}
		Actor removed = super.removeActorAt(index, unfocus);
		invalidateHierarchy();
		return removed;
	}

	/**
	 * Takes every cell's size from its actor's current size and places the actors again at once.
	 * For use in layout() after the actors were resized directly.
	 */
	public void resizeCells()
	{
		for(int i = 0, n = cells.size; i < n; i++)
		{
			Cell cell = cells.get(i);
			cell.width = cell.actor.getWidth();
			cell.height = cell.actor.getHeight();
		}
		layoutCells();
	}

	/**
	 * Ends the current row, so the next cell added starts a new one. Ending a row that has no cells
	 * does nothing.
	 */
	public void row()
	{
		// The size check guards peek() on an empty array, and the endRow check makes a repeated
		// row() do nothing.
		if(cells.size > 0 && !cells.peek().endRow)
		{
			cells.peek().endRow = true;
			invalidateHierarchy();
		}
	}

	private static float sum(float[] values)
	{
		float sum = 0;
		for(float value : values)
			sum += value;
		return sum;
	}
}
