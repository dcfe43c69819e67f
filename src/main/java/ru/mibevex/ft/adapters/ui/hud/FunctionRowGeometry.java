package ru.mibevex.ft.adapters.ui.hud;

/**
 * Right edge and cell pitch of the hud's tool cells, in the screen's virtual
 * pixels.
 */
public final class FunctionRowGeometry {

    /** Default inset of the row from the frame's right edge. */
    public static final float RIGHT_INSET = 190;
    /** Pitch of neighbouring slots. */
    public static final float CELL_STEP = 61;
    /** Design width of one slot. */
    public static final float CELL_WIDTH = 71;

    private FunctionRowGeometry() {
    }

    /**
     * Full width of the row.
     *
     * @param cells number of slots on the row
     * @return width of the row
     */
    public static float width(int cells) {
        // Cells overlap because the step is less than the cell width, so only the last cell adds
        // its full width. Three cells: 2 * 61 + 71 = 193. No cells gives 0.
        return cells <= 0 ? 0 : (cells - 1) * CELL_STEP + CELL_WIDTH;
    }

    /**
     * Design x of the row's left edge at the default right inset.
     *
     * @param frameWidth width of the frame
     * @param cells      number of slots on the row
     * @return left edge
     */
    public static float x(float frameWidth, int cells) {
        return x(frameWidth, cells, RIGHT_INSET);
    }

    /**
     * Design x at an explicit right inset.
     *
     * @param frameWidth  width of the frame
     * @param cells       number of slots on the row
     * @param rightInset distance from the right edge to the row's end
     * @return left edge
     */
    public static float x(float frameWidth, int cells, float rightInset) {
        // A 1280 frame with three cells at the default inset: 1280 - 193 - 190 = 897.
        return frameWidth - width(cells) - rightInset;
    }

    /**
     * Design x of one cell, counted from the left.
     *
     * @param cell zero-based cell
     * @return left edge of the cell
     */
    public static float cellX(int cell) {
        // This is relative to the row's left edge. The index is not checked against any cell
        // count.
        return cell * CELL_STEP;
    }

    /**
     * Design y of the row, below the rows stacked above it.
     *
     * @param frameHeight   height of the frame
     * @param topRowsHeight height of the rows stacked above the tool row
     * @return y of the row
     */
    public static float y(float frameHeight, float topRowsHeight) {
        // The topRowsHeight is subtracted straight from the frame height.
        return frameHeight - topRowsHeight;
    }

}
