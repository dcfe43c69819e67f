/*
 * Lays a number of cells into rows of fixed width and maps a point to a cell index.
 */
package ru.mibevex.ft.adapters.ui.module.bag;

/**
 * Сетка фиксированного числа колонок.
 */
public final class GridGeometry {

	private final int columns, count, rows;

	private final float stepX, stepY;

	public GridGeometry(int columns, float step, int count) {
		this(columns, step, step, count);
	}

	public GridGeometry(int columns, float stepX, float stepY, int count) {
		this.columns = columns;
		this.stepX = stepX;
		this.stepY = stepY;
		this.count = count;
		// Rounds up, so 10 cells in 9 columns make 2 rows. A count of 0 gives 0 rows, and then
		// cellAt always returns -1.
		this.rows = (count + columns - 1) / columns;
	}

	public float width() {
		return columns * stepX;
	}

	public float height() {
		return rows * stepY;
	}

	public int count() {
		return count;
	}

	public int columns() {
		return columns;
	}

	public int rows() {
		return rows;
	}

	/** Координаты относительно нижнего левого угла; верхний ряд — 0. Вне сетки или за последней ячейкой — -1. */
	public int cellAt(float x, float y) {
		if (x < 0 || y < 0 || x >= width() || y >= height()) return -1;
		// y grows upward, so the row is flipped. With 2 rows and step 47, y = 10 falls in row 1,
		// the bottom row.
		int col = (int) (x / stepX), row = rows - 1 - (int) (y / stepY);
		int pos = row * columns + col;
		// The last row may be partly filled. Points past the final cell return -1.
		return pos < count ? pos : -1;
	}

}
