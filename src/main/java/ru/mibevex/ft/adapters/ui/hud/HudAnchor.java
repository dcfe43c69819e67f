package ru.mibevex.ft.adapters.ui.hud;

/**
 * Where a hud plate sits: factors of the frame's and the plate's size plus
 * fixed offsets.
 */
public final class HudAnchor {

    private final float frameFactor;
    private final float widthFactor;
    private final float dx;
    private final float bottomFactor;
    private final float dy;

    /**
     * The parameter names differ from the fields: frameX becomes frameFactor, plateX becomes
     * widthFactor, and frameY becomes bottomFactor (0 for top, 1 for bottom).
     */
    private HudAnchor(float frameX, float plateX, float dx, float frameY, float dy) {
        this.frameFactor = frameX;
        this.widthFactor = plateX;
        this.dx = dx;
        this.bottomFactor = frameY;
        this.dy = dy;
    }

    /**
     * Horizontal start of the anchoring.
     *
     * @param dx offset from the left edge
     * @return the horizontal continuation
     */
    public static Horizontal left(float dx) {
        return new Horizontal(0, 0, dx);
    }

    /**
     * Horizontal start of the anchoring.
     *
     * @param dx offset from the right edge
     * @return the horizontal continuation
     */
    public static Horizontal right(float dx) {
        return new Horizontal(1, 0, dx);
    }

    /**
     * Horizontal start of the anchoring, the plate's width counted in.
     *
     * @param dx offset from the right edge, the plate's width lies under it
     * @return the horizontal continuation
     */
    public static Horizontal rightMinusWidth(float dx) {
        // The width factor -1 subtracts the plate width, so dx places the plate's right edge: x =
        // frameWidth - plateWidth + dx.
        return new Horizontal(1, -1, dx);
    }

    /**
     * Horizontal start of the anchoring.
     *
     * @param dx offset from the centre line
     * @return the horizontal continuation
     */
    public static Horizontal centre(float dx) {
        return new Horizontal(0.5f, 0, dx);
    }

    /**
     * Horizontal position for the frame's current size.
     *
     * @param frameWidth frame width
     * @param plateWidth plate width
     * @param dx         the plate's own offset
     * @return the plate's x
     */
    public float x(float frameWidth, float plateWidth, float dx) {
        // Both offsets are added. For rightMinusWidth(10) with frame 1280, plate 200 and own dx 5:
        // 1280 - 200 + 10 + 5 = 1095.
        return frameFactor * frameWidth + widthFactor * plateWidth + this.dx + dx;
    }

    /**
     * Vertical position for the frame's current size.
     *
     * @param frameHeight frame height
     * @param plateHeight plate height
     * @param dy          the plate's own top-down offset
     * @return the plate's y, libGDX's growing upward
     */
    public float y(float frameHeight, float plateHeight, float dy) {
        // The top is measured downward from the frame's top edge. With the bottom factor it starts
        // at the bottom edge, so a bottom anchor needs a negative dy to stay on screen.
        float top = bottomFactor * frameHeight + this.dy + dy;
        // This flips the top-down top into libGDX's upward y. For top(20), frame 720 and plate 50:
        // 720 - 20 - 50 = 650.
        return frameHeight - top - plateHeight;
    }

    /** The middle of the anchoring, waiting for its vertical end. */
    public static final class Horizontal {

        private final float frameFactor;
        private final float widthFactor;
        private final float dx;

        private Horizontal(float frameX, float plateX, float dx) {
            this.frameFactor = frameX;
            this.widthFactor = plateX;
            this.dx = dx;
        }

        /**
         * Vertical end of the anchoring, counted from the top edge.
         *
         * @param dy offset from the top edge
         * @return the finished anchor
         */
        public HudAnchor top(float dy) {
            return new HudAnchor(frameFactor, widthFactor, dx, 0, dy);
        }

        /**
         * Vertical end of the anchoring, counted from the bottom edge.
         *
         * @param dy offset from the bottom edge
         * @return the finished anchor
         */
        public HudAnchor bottom(float dy) {
            // Offsets stay top-down here too. bottom(-plateHeight) puts the plate flush on the
            // bottom edge, at y = 0.
            return new HudAnchor(frameFactor, widthFactor, dx, 1, dy);
        }

    }

}
