package ru.mibevex.ft.adapters.ui.module.modulepop;

/**
 * Layout of the module pop-up, in flash pixels measured from the top.
 */
public final class ModulePopGeometry {
    public static final float FRAME_WIDTH = 1250f;
    public static final float FRAME_HEIGHT = 650f;

    public static final float BAR_HEIGHT = 100f;
    public static final float BAR_ALPHA = 0.92f;
    public static final float ICON_SCALE = 1.1f;
    public static final float CLOSE_X = 340, CLOSE_Y = 20, CLOSE_WIDTH = 36, CLOSE_HEIGHT = 35;
    /** Icon center on the card plate. */
    public static final float ICON_CENTER_X = 51.5f;
    public static final float ICON_CENTER_Y = 48f;
    public static final float CARD_X = 41f, CARD_Y = 64f;
    /** Top of the first text line for one or two lines, and for three or more. */
    public static final float TEXT_TOP = 23f, TEXT_TOP_THREE = 17f;
    public static final float TEXT_LEFT = 116f, TEXT_WIDTH = 181f;
    /** Line steps for one or two lines and for three or more; height of each line box. */
    public static final float TEXT_STEP = 21f, TEXT_STEP_THREE = 22f, TEXT_BOX = 21f;
    public static final float TEXT_SCALE_X = 0.95f;
    public static final float TEXT_SCALE_Y = 1.15f;
    /** Added to every measured line width when wrapping. */
    public static final float TEXT_EXTRA = 3f;
    /** Moves every text line up inside its box. */
    public static final float TEXT_LIFT = 12f;

    /** The card view area inside the frame. */
    public static final float VIEW_WIDTH = 417f, VIEW_HEIGHT = 211f;
    public static final float VIEW_TOP = 220f, VIEW_LEFT = 416f;

    private ModulePopGeometry() {
    }

    /** Left edge of the view with the frame centered in the area. */
    public static float viewLeft(final float areaWidth) {
        // The rounded offset keeps the view on whole pixels. For an area 1280 wide, round(15) +
        // 416 = 431.
        return Math.round((areaWidth - FRAME_WIDTH) * 0.5f) + VIEW_LEFT;
    }

    /** Bottom edge of the view, bottom-up, with the frame centered in the area. */
    public static float viewBottom(final float areaHeight) {
        // For an area 720 high: round(35) + 220 = 255, and 720 − 255 − 211 = 254.
        return areaHeight - (Math.round((areaHeight - FRAME_HEIGHT) * 0.5f) + VIEW_TOP) - VIEW_HEIGHT;
    }

    /** shown runs from 0 (hidden) to 1 (fully visible). */
    public static float topBarBottom(final float areaHeight, final float shown) {
        // shown 0 puts the bar just above the top edge (areaHeight). shown 1 gives areaHeight −
        // 100.
        return areaHeight - BAR_HEIGHT * shown;
    }

    public static float bottomBarBottom(final float shown) {
        // shown 0 gives −100, just below the screen. shown 1 gives 0.
        return shown * BAR_HEIGHT - BAR_HEIGHT;
    }

    /** Converts a top-measured flash y into a bottom-up y inside the container. */
    public static float flip(final float containerHeight, final float flashTop, final float height) {
        // Example: container 100, flash top 10, height 20 gives a bottom-up y of 70.
        return containerHeight - flashTop - height;
    }

    /** Three or more lines start higher and use a wider step. */
    public static float textTop(final int line, final int lines) {
        return lines >= 3 ? line * TEXT_STEP_THREE + TEXT_TOP_THREE
                : line * TEXT_STEP + TEXT_TOP;
    }

}
