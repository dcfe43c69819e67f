/*
 * Pixel positions, sizes, row pitches, row counts and colours for the Sail window, kept in one
 * place so that every tab places its actors from the same numbers. SailPortTab imports these
 * constants statically and passes them to its own picture, put and glow helpers. Names ending in
 * DX or DY are offsets from a row or frame origin, not absolute positions. Names ending in PITCH
 * give the distance between the starts of neighbouring repeated blocks.
 */
package ru.mibevex.ft.adapters.ui.module.sail;

/** Габариты и точки окна «Парус». */
public final class SailGeometry {
    private SailGeometry() {
        // только константы
    }

    public static final float WINDOW_W = 849f;
    public static final float WINDOW_H = 606f;

    public static final float PANEL_X = 176f;
    public static final float PANEL_Y = 94f;

    public static final float CLOSE_X = 813f;
    public static final float CLOSE_Y = 43f;

    public static final float STAGE_X = 53f, STAGE_W = 107f;
    public static final float STAGE_Y = 104f, STAGE_H = 40f;

    /**
     * Stat block n starts at STAT_X + n × STAT_PITCH: block 1 at 186 + 217 = 403. Each block is
     * 184 wide, which leaves a 33 px gap before the next one.
     */
    public static final float STAT_X = 186f, STAT_Y = 132f, STAT_W = 184f, STAT_H = 75f, STAT_PITCH = 217f;
    public static final float STAT_VALUE_DY = 32f;
    public static final float STAT_VALUE_H = 14f;

    public static final float TICKET_BAR_FRAME_X = 182f, TICKET_BAR_FRAME_Y = 234f;
    public static final float TICKET_BAR_H = 19f;
    /**
     * The track is placed relative to its frame: 234 + 10 gives a track y of 244.
     */
    public static final float TICKET_BAR_TRACK_X = 209f, TICKET_BAR_TRACK_Y = TICKET_BAR_FRAME_Y + 10f;
    public static final float TICKET_COUNT_DY = 30f;
    public static final float TICKET_CAPTION_DX = 12f, TICKET_CAPTION_DY = 14f;

    public static final float ROW_X = 185f;
    /**
     * Row r starts at ROW_Y + r × ROW_PITCH: row 0 at 262, row 5 at 262 + 205 = 467. A row is 37
     * high on a 41 pitch, which leaves a 4 px gap between rows.
     */
    public static final float ROW_Y = 262f;
    public static final float ROW_PITCH = 41f;
    public static final float ROW_H = 37f;

    /**
     * The item slot is offset from the row's top-left corner, so row 0's slot sits at (193, 267).
     */
    public static final float SLOT_DX = 8f;
    public static final float SLOT_DY = 5f;
    public static final float SLOT_W = 26f;
    public static final float SLOT_H = 27f;

    public static final float ROW_PERCENT_X = 647f;
    public static final float ROW_PERCENT_W = 32f;
    public static final float ROW_PERCENT_DX = 14f;
    /**
     * The row track runs from x 473 to 637 and starts 12 below the row top. Its frame, from
     * ROW_BAR_FRAME_*, spans x 465 to 643 and starts 9 below the row top, so it surrounds the
     * track by 8 px on the left, 6 px on the right and 3 px at the top.
     */
    public static final float ROW_BAR_X = 473f;
    public static final float ROW_BAR_W = 164f;
    public static final float ROW_BAR_H = 15f;
    public static final float ROW_BAR_DY = 12f;
    public static final float ROW_BAR_FRAME_X = 465f;
    public static final float ROW_BAR_FRAME_W = 178f;
    public static final float ROW_BAR_FRAME_H = 20f;
    public static final float ROW_BAR_FRAME_DY = 9f;

    public static final float TRAVEL_ROW_X = 186f;
    public static final float TRAVEL_ROW_Y = 157f;
    /**
     * Travel row r starts at TRAVEL_ROW_Y + r × 42. The name, level, left and price columns are
     * absolute x positions shared by every row.
     */
    public static final float TRAVEL_ROW_PITCH = 42f;
    public static final float TRAVEL_TEXT_DY = 11f;
    public static final float TRAVEL_NAME_X = 230f, TRAVEL_NAME_W = 120f;
    public static final float TRAVEL_LEVEL_X = 360f, TRAVEL_LEVEL_W = 50f;
    public static final float TRAVEL_LEFT_X = 492f, TRAVEL_LEFT_W = 50f;
    public static final float TRAVEL_PRICE_X = 624f, TRAVEL_PRICE_W = 80f;

    public static final float SAVE_X = 426f, SAVE_Y = 323f;

    public static final float PRICE_FIELD_X = 196f, PRICE_FIELD_Y = 320f, PRICE_FIELD_W = 220f, PRICE_FIELD_H = 40f;
    public static final float LIMIT_VALUE_X = 620f, LIMIT_VALUE_Y = 219f, LIMIT_VALUE_W = 140f;

    public static final float BAR_FRAME_X = 177f, BAR_FRAME_Y = 133f, BAR_FRAME_W = 620f;
    public static final float BAR_FRAME_H_PORT = 48f;
    public static final float BAR_FRAME_H_TICKETS = 39f;
    /**
     * The overall track spans x 204 to 778, inside a frame that spans x 177 to 797.
     */
    public static final float BAR_TRACK_X = 204f, BAR_TRACK_Y_PORT = 145f, BAR_W = 574f, BAR_TRACK_H_PORT = 24f;
    public static final float PERCENT_X = 715f, PERCENT_Y = 119f, PERCENT_W = 82f;

    public static final float SHARE_VALUE_Y = 540f, SHARE_VALUE_X = 534f, SHARE_VALUE_W = 256f;

    public static final float POSITIONS_X = 525f, POSITIONS_Y = 527f, POSITIONS_W = 264f;

    public static final float MY_TICKET_X = 185f, MY_TICKET_W = 187f, MY_TICKET_H = 56f;

    public static final float CONTRIBUTE_X = 685f, CONTRIBUTE_W = 87f, CONTRIBUTE_H = 28f;

    public static final float CONTRIBUTION_VALUE_X = 54f, CONTRIBUTION_VALUE_Y = 434f, CONTRIBUTION_VALUE_W = 105f, CONTRIBUTION_VALUE_H = 36f;

    public static final float BUY_X = 710f, BUY_W = 73f, BUY_H = 27f;
    public static final float CONTRIBUTE_DX = 4f;

    /**
     * These row counts set how many row slots a tab builds. For the port tab, PORT_ROWS is also
     * the length of every per-row array.
     */
    public static final int SHIP_ROWS = 5;
    public static final float DEPART_X = 655f, DEPART_Y = 495f, DEPART_W = 137f, DEPART_H = 50f;

    public static final float SALES_TEXT_X = 203f, SALES_TEXT_Y = 419f, SALES_TEXT_W = 580f;
    public static final float SALES_TEXT_PITCH = 24f;
    public static final int SALES_ROWS = 5;

    public static final float NAV_X = 53f, NAV_W = 107f, NAV_H = 40f;   // кнопки переключения вкладок
    public static final float NAV_PORT_Y = 170f;
    public static final float NAV_SHIP_Y = 236f;
    public static final float NAV_TRAVEL_Y = 301f;

    public static final int PORT_ROWS = 6;
    public static final int TRAVEL_ROWS = 5;

    /**
     * The colours are written as six hex digits. SailPortTab passes VALUE both to glow and to
     * color().
     */
    public static final int GREEN = 0x74E866;
    public static final int VALUE = 0xE1D194;
    public static final int DESC = 0xDF7637;
    public static final int HINT = 0xB4A578;
    public static final int STAGE = 0xEAF6A3;
}
