/*
 * Fixed row-local rectangles that ActivityRow.dailyLabel uses for the grinder card's four text
 * lines, each 16 high, placed from the title at the top down to the status line.
 */
package ru.mibevex.ft.adapters.ui.module.activity;

/** Card rectangles for the Grinder daily text block. */
public final class GrinderDailyCardLayout {
    public static final float TEXT_X = 86f;
    public static final float TEXT_WIDTH = 322f;
    public static final float LINE_HEIGHT = 16f;
    public static final float TITLE_Y = 60f;
    public static final float FIRST_Y = 43f;
    public static final float SECOND_Y = 29f;
    public static final float STATUS_Y = 10f;

    private GrinderDailyCardLayout() {
    }
}
