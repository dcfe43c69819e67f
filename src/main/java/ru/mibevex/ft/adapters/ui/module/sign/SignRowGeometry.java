package ru.mibevex.ft.adapters.ui.module.sign;

/** Row, text and button placement for the calendar. */
public final class SignRowGeometry {

    /** Number of visible daily rewards. */
    public static final int ICONS = 4;
    /** Distance between two calendar rows. */
    public static final float ROW_STEP = 56;
    /** Top of the first calendar row. */
    private static final float CELL_TOP = 113;
    /** Left side of the reward icons. */
    private static final float CELL_X = 183;
    /** Horizontal distance between rewards. */
    private static final float ICON_STEP = 51;
    /** Small horizontal adjustment of the reward row. */
    private static final float ICON_DX = -11;
    /** Day-label column. */
    static final float DAY_X = 49, DAY_WIDTH = 115;
    /** Status and claim-button column. */
    static final float ACTION_X = 530, ACTION_WIDTH = 87;
    /** Vertical label adjustment. */
    private static final float LABEL_DY = -7;

    /**
     * Static placement only. For example, rowTop(1) = 113 + 56 = 169, iconX(2) = 183 + 2 * 51 - 11
     * = 274, and labelY(1) = 169 - 7 = 162, so labels sit 7 above their icons.
     */
    private SignRowGeometry() { }

    /** The y coordinate of a calendar row. */
    public static float rowTop(int row) { return CELL_TOP + row * ROW_STEP; }

    /** The x coordinate of a reward icon inside a row. */
    public static float iconX(int slot) { return CELL_X + slot * ICON_STEP + ICON_DX; }

    /** The y coordinate of a calendar row label. */
    static float labelY(int row) { return rowTop(row) + LABEL_DY; }

    /** Centers the claim-button art in the fixed action column. */
    static float buttonX(float width) { return ACTION_X + (ACTION_WIDTH - width) / 2; }

    /** Centers the claim-button art in its row. */
    static float buttonY(int row, float height) { return labelY(row) + (ROW_STEP - height) / 2; }
}
