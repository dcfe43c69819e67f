package ru.mibevex.ft.adapters.ui.hud;

/**
 * The band of the top module icons, in the screen's virtual pixels: it runs from a left limit to
 * the inset left of the map, icons go from its left end to the right at a fixed pitch and wrap
 * onto further lines below. A wrapped line holds one icon fewer and ends where the first line
 * ends, so the band's first column stays free below the first line: the avatar panel's activity
 * button reaches into it. A band of one column keeps that column. The row's origin is the band's
 * top-left corner; cell offsets are measured right and down from it.
 */
public final class TopRowGeometry {

    /** Pitch of neighbouring icons, the same as the tool cells'. */
    public static final float CELL_STEP = FunctionRowGeometry.CELL_STEP;
    /** Height of one line of icons. */
    public static final float LINE_HEIGHT = 61;
    /** Share of the frame width kept free at the left of the top edge for pop-ups. */
    private static final float POPUP_SHARE = 0.25f;

    private final float left;
    private final float width;
    private final float lineGap;
    private final int perLine;
    /** Icons on each wrapped line. */
    private final int perWrapped;

    private TopRowGeometry(float left, float width, float lineGap) {
        this.left = left;
        this.width = width;
        this.lineGap = lineGap;
        // At least one icon a line, so a band narrower than one cell still shows a column.
        this.perLine = Math.max(1, (int) (width / CELL_STEP));
        this.perWrapped = Math.max(1, perLine - 1);
    }

    /**
     * The band for a frame.
     *
     * @param virtualWidth virtual frame width
     * @param rightInset   distance from the frame's right edge to the band's end
     * @param leftLimit    the band's left edge
     * @param lineGap      space above each line of icons
     * @return the geometry
     */
    public static TopRowGeometry of(float virtualWidth, float rightInset, float leftLimit, float lineGap) {
        // A band squeezed below zero keeps no width: one icon a line then.
        return new TopRowGeometry(leftLimit, Math.max(0, virtualWidth - rightInset - leftLimit), lineGap);
    }

    /**
     * Right edge of the room kept for pop-ups at the left of the top edge: a quarter of the frame.
     * A 1250 frame gives 312.5.
     */
    public static float popupRight(float virtualWidth) {
        return virtualWidth * POPUP_SHARE;
    }

    /** The band's left edge. */
    public float x() {
        return left;
    }

    /** The band's top, in libGDX's upward y: the frame's top edge. */
    public float y(float frameHeight) {
        return frameHeight;
    }

    /** The band's width. */
    public float width() {
        return width;
    }

    /** Height of the rows that {@code count} icons fill, gaps included; 0 for none. */
    public float height(int count) {
        if (count <= 0) {
            return 0;
        }
        // With the default gap of 8, one line is 8 + 61 = 69 and two lines 138.
        return (line(count - 1) + 1) * (lineGap + LINE_HEIGHT);
    }

    /** The line of icon {@code index}: 0 for the first. */
    private int line(int index) {
        return index < perLine ? 0 : 1 + (index - perLine) / perWrapped;
    }

    /** Left edge of icon {@code index}, from the band's left edge. */
    public float cellX(int index) {
        int column = index < perLine ? index : perLine - perWrapped + (index - perLine) % perWrapped;
        return column * CELL_STEP;
    }

    /** Top of icon {@code index}, measured down from the band's top. */
    public float cellY(int index) {
        return lineGap + line(index) * (lineGap + LINE_HEIGHT);
    }

    /** The glow anchor of an icon: its centre across. */
    public float glowX(int index, float spriteWidth) {
        return cellX(index) + spriteWidth * 0.5f;
    }

    /** The glow anchor of an icon: its middle, in the row's upward y. */
    public float glowY(int index, float spriteHeight) {
        return -cellY(index) - spriteHeight * 0.5f;
    }
}
