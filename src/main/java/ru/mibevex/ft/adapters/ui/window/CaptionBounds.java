package ru.mibevex.ft.adapters.ui.window;

/** Ink bounds of laid-out glyphs, accumulated across an atlas's pages.
 *
 * <p>Measured from the cached vertices rather than from the font's metrics. */
final class CaptionBounds {
    private float minX, minY, maxX, maxY;

    CaptionBounds() {
        clear();
    }

    void clear() {
        // Inverted extremes mark "no ink yet"; any quad with area makes min <= max on both axes.
        minX = minY = Float.MAX_VALUE;
        maxX = maxY = -Float.MAX_VALUE;
    }

    /** Fold one page in. A glyph is a quad — four vertices of five floats each; a quad without area
     * adds nothing. */
    void include(final float[] vertices, final int count) {
        // Steps of 20 floats, one quad each; a trailing partial quad (count not a multiple of 20)
        // is skipped. Within a vertex, float 0 is x and float 1 is y.
        for (int i = 0; i + 20 <= count; i += 20) {
            float quadMinX = Float.MAX_VALUE, quadMaxX = -Float.MAX_VALUE;
            float quadMinY = Float.MAX_VALUE, quadMaxY = -Float.MAX_VALUE;
            for (int v = i; v < i + 20; v += 5) {
                quadMinX = Math.min(quadMinX, vertices[v]);
                quadMaxX = Math.max(quadMaxX, vertices[v]);
                quadMinY = Math.min(quadMinY, vertices[v + 1]);
                quadMaxY = Math.max(quadMaxY, vertices[v + 1]);
            }
            // Degenerate quads would pull the bounds towards points that draw nothing.
            if (quadMaxX <= quadMinX || quadMaxY <= quadMinY) continue;
            minX = Math.min(minX, quadMinX);
            maxX = Math.max(maxX, quadMaxX);
            minY = Math.min(minY, quadMinY);
            maxY = Math.max(maxY, quadMaxY);
        }
    }

    boolean isEmpty() {
        // Both axes are updated together, so checking Y alone is enough.
        return minY > maxY;
    }

    /** Shift that puts the ink's horizontal centre on the centre of {@code [left, left+width]}. */
    float centerX(final float left, final float width) {
        // Rounded to whole pixels. Example: left 0, width 100, ink 10..50 gives 50 - 30 = 20.
        return isEmpty() ? 0 : Math.round(left + width * .5f - (minX + maxX) * .5f);
    }

    /** Shift that puts the ink's middle at the middle of {@code [bottom, bottom+height]}. */
    float centerY(final float bottom, final float height) {
        return isEmpty() ? 0 : Math.round(bottom + height * .5f - (minY + maxY) * .5f);
    }
}
