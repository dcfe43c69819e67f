/*
 * Maps a flat node index to cell coordinates in four columns: column = index % 4, row = index / 4.
 */
package ru.mibevex.ft.adapters.ui.module.institute;

/** Координаты ячеек сетки из четырёх колонок. */
public final class MagicStudyGrid {

    public static final int COLUMNS = 4;
    public static final float CELL_WIDTH = 147.0f;
    public static final float CELL_HEIGHT = 79.0f;
    public static final float ORIGIN_X = 68.0f;
    public static final float ORIGIN_Y = 162.0f;
    public static final float STEP_X = 160.0f;
    public static final float STEP_Y = 88.0f;

    private MagicStudyGrid() {
    }

    /**
     * For example, index 5 gives x = 68 + 1 * 160 = 228 and top y = 162 + 1 * 88 = 250.
     */
    public static float x(int index) {
        return ORIGIN_X + index % COLUMNS * STEP_X;
    }

    public static float topY(int index) {
        return ORIGIN_Y + index / COLUMNS * STEP_Y;
    }

    public static int rows(int nodeCount) {
        // Ceiling division: 5 nodes give (5 + 3) / 4 = 2 rows, and zero or negative counts give 0.
        return nodeCount <= 0 ? 0 : (nodeCount + COLUMNS - 1) / COLUMNS;
    }
}
