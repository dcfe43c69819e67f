/*
 * Holds fixed sizes for the bag and store windows. Grid sizes come from the 47-pixel cell: the bag
 * is 9 columns by 7 rows per page (423×329), and the store is 11 by 9 (517×423). Footer spans and
 * the extra window width are fixed numbers returned by methods, not computed from the constants.
 */
package ru.mibevex.ft.adapters.ui.module.bag;

/**
 * Геометрия окна сумки и склада.
 */
public final class BagLayout {

	public static final int BAG_COLUMNS = 9;

	public static final float BAG_GAP_EXPAND = 34f, BAG_GAP_SHOP = 33f, BAG_GAP_SORT = 18f;

	public static final int BAG_PAGE_ROWS = 7;

	public static final float BODY_PAD = 12f;

	public static final float BUTTON_HEIGHT = 21f;

	/** Шаг сетки — квадратная ячейка 47×47. */
	public static final float CELL_STEP = 47f;

	public static final float EXPAND_WIDTH = 70f;

	public static final float FILTER_BAR_HEIGHT = 26f, FILTER_BAR_WIDTH = 388f, FILTER_GAP = 7f, FILTER_PAD_LEFT = 13f, FILTER_WIDTH = 38f;

	public static final float FOOTER_PAD_TOP = 9f;

	public static final float GRID_INSETS = 12f;

	public static final float GRID_PAD_TOP = 14f;

	public static final float SCROLLBAR = 14f;

	public static final float SHOP_WIDTH = 71f;

	public static final float STATUS_HEIGHT = 16f;

	public static final float SORT_WIDTH = 59f;

	public static final float STATUS_PAD_TOP = 7f;

	public static final int STORE_COLUMNS = 11;

	public static final int STORE_PAGE_ROWS = 9;

	public static final float STORE_FOOTER_PAD_TOP = 8f;

	public static final float STORE_GAP = 35f;

	public static final float STORE_WIDTH = 70f;

	private BagLayout() {}

	public static float bagFooterSpan() {
		return 355f;
	}

	/** Шаг между кнопками фильтров: ширина кнопки и зазор. */
	public static float filterStep() {
		// 38 + 7 gives 45 pixels from the start of one filter button to the next.
		return FILTER_WIDTH + FILTER_GAP;
	}

	public static float gridWidth(int columns) {
		// For example, gridWidth(BAG_COLUMNS) = 9 × 47 = 423.
		return columns * CELL_STEP;
	}

	public static float pageHeight(int rows) {
		// For example, pageHeight(STORE_PAGE_ROWS) = 9 × 47 = 423.
		return rows * CELL_STEP;
	}

	public static float storeFooterSpan() {
		return 164f;
	}

	/** Запас ширины окна вокруг body. */
	public static float windowExtraWidth() {
		return 38f;
	}

}
