package ru.mibevex.ft.adapters.ui.module.worldmap;

/**
 * A map camera: a centre on the artwork and a zoom. A frame knows nothing of the view it is shown in; the view's
 * size is passed in wherever it matters.
 * <p>
 * Pure arithmetic; the only dependency is {@code Math}, so the geometry is testable without a GL context.
 */
final class MapFrame {
    private final float centerX;
    private final float centerY;
    private final float scale;

    MapFrame(float centerX, float centerY, float scale) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.scale = scale;
    }

    float centerX() {
        return centerX;
    }

    float centerY() {
        return centerY;
    }

    float scale() {
        return scale;
    }

    /**
     * Frames the whole artwork stretched to the view's width &mdash; height is whatever follows.
     */
    static MapFrame fitWidth(float artWidth, float artHeight, float viewWidth) {
        // Only the width sets the zoom. A 2048-wide artwork in a 1024-wide view gives scale 0.5.
        return new MapFrame(artWidth * 0.5F, artHeight * 0.5F, viewWidth / artWidth);
    }

    /**
     * Frames the given rectangle of the artwork, zoomed so that the whole rectangle fits in the view.
     */
    static MapFrame fitBox(float left, float top, float right, float bottom, float viewWidth, float viewHeight) {
        // A zero-width or inverted box is treated as one pixel wide so the scale below never
        // divides by zero or goes negative. A box from 10 to 10 in an 800-wide view gives scale
        // 800.
        float width = Math.max(1F, right - left);
        float height = Math.max(1F, bottom - top);
        // The tighter axis decides. A 400×100 box in an 800×600 view gives min(2, 6) = 2.
        float scale = Math.min(viewWidth / width, viewHeight / height);
        return new MapFrame((left + right) * 0.5F, (top + bottom) * 0.5F, scale);
    }

    /**
     * Keeps the view inside the artwork on each axis; an axis on which the view is wider than the artwork is
     * centred instead.
     */
    MapFrame clamp(float artWidth, float artHeight, float viewWidth, float viewHeight) {
        return new MapFrame(clampAxis(centerX, artWidth, viewWidth / scale), clampAxis(centerY, artHeight, viewHeight / scale), scale);
    }

    /** The clamped centre along one axis, given the visible span in artwork pixels. */
    private static float clampAxis(float center, float art, float visible) {
        // If the view spans more of the axis than the artwork has, no centre keeps both edges
        // inside, so the axis is centred.
        if (visible >= art) return 0.5F * art;
        float half = 0.5F * visible;
        // Keeps the centre within [half, art − half]. With an art span of 1000 and a visible span
        // of 400, it stays in [200, 800].
        return Math.max(half, Math.min(art - half, center));
    }

    MapFrame panBy(float viewDx, float viewDy) {
        // Dividing by the scale turns view pixels into artwork pixels. The centre moves against
        // the drag, so the artwork follows the finger. At scale 2, a drag of 10 moves the centre
        // back by 5.
        return new MapFrame(centerX - viewDx / scale, centerY - viewDy / scale, scale);
    }

    MapFrame zoomed(float factor) {
        return new MapFrame(centerX, centerY, scale * factor);
    }

    /**
     * A frame between two others. The centre moves linearly, while zoom travels in logs, so equal steps of
     * {@code t} are equal zoom ratios.
     */
    static MapFrame between(MapFrame from, MapFrame to, float t) {
        float x = from.centerX + (to.centerX - from.centerX) * t;
        float y = from.centerY + (to.centerY - from.centerY) * t;
        // Scales are interpolated geometrically, so from.scale must be non-zero. Going from 1 to
        // 4, t = 0.5 gives 2 rather than 2.5.
        float s = (float) (from.scale * Math.pow(to.scale / from.scale, t));
        return new MapFrame(x, y, s);
    }

    /** Clamps {@code t} to [0, 1] and applies the smoothstep ease. */
    static float smoothstep(float t) {
        float c = Math.max(0F, Math.min(1F, t));
        // Gives 0.5 at t = 0.5, and its slope is zero at both ends.
        return c * c * (3F - 2F * c);
    }

    /** The view-local x a point of the artwork lands at, with the frame's centre at {@code viewWidth / 2}. */
    float viewX(float artX, float viewWidth) {
        return 0.5F * viewWidth + (artX - centerX) * scale;
    }

    /** The inverse of {@link #viewX}: the artwork x under a view-local x, in artwork pixels. */
    float artX(float viewX, float viewWidth) {
        return centerX + (viewX - 0.5F * viewWidth) / scale;
    }

    float viewY(float artY, float viewHeight) {
        return 0.5F * viewHeight + (artY - centerY) * scale;
    }

    float artY(float viewY, float viewHeight) {
        return centerY + (viewY - 0.5F * viewHeight) / scale;
    }

    @Override
    public String toString() {
        return "MapFrame(" + centerX + ", " + centerY + " ×" + scale + ")";
    }
}
