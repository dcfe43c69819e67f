/*
 * Fixed pixel positions for the guidebook window, plus helpers that place page rows and convert
 * top-down spec coordinates to bottom-up actor coordinates.
 */
package ru.mibevex.ft.adapters.ui.module.guidebook;

/** Geometry of the guidebook window. */
public final class GuideBookGeometry {

	public static final int ROWS = 7;
	public static final float ROW_TOP = 120.0f;
	public static final float ROW_STEP = 47.0f;
	public static final float ROW_LEFT = 53.0f;
	public static final float PAGE_TEXT_X = 114.45f;
	public static final float PAGE_TEXT_Y = 457.0f;
	public static final float PAGE_TEXT_WIDTH = 54.55f;
	public static final float PAGE_TEXT_HEIGHT = 17.35f;
	public static final float PAGE_TEXT_LIFT = 3.0f;
	public static final float CLOSE_X = 606.0f;
	public static final float CLOSE_Y = 56.0f;

	private GuideBookGeometry() {
	}

	/**
	 * Rows are spaced evenly from ROW_TOP, e.g. row 0 at 120 and row 6 at 120 + 6 * 47 = 402.
	 */
	public static float rowTop(int row) {
		return ROW_TOP + row * ROW_STEP;
	}

	/**
	 * Turns a top-measured y into a bottom-measured one, e.g. pack 500, y 100, height 20 gives
	 * 380.
	 */
	public static float flashTop(float packHeight, float y, float height) {
		return packHeight - y - height;
	}

	/**
	 * Mirrors a bottom-measured position inside a row of rowHeight using the same formula.
	 */
	public static float insideRow(float rowHeight, float flashTop, float elementHeight) {
		return rowHeight - flashTop - elementHeight;
	}

}
