package ru.mibevex.ft.adapters.ui.scene;

/**
 * Pure side-scroll geometry used by both the tile renderer and the live Spine actors.
 */
final class MapCamera {
    static final int VERTICAL_ANCHOR_PERCENT = 80;
    private static final String MID = "mid";

    private MapCamera() {
    }

    /** Centres the actor horizontally, clamped to the map's edges. */
    static int scrollFor(final int actorX, final int mapWidth, final int viewportWidth) {
        final var max = mapWidth - viewportWidth;
        if (max <= 0) return 0;
        // Example: map 1000, viewport 400, actorX 500 gives max 600 and scroll 300.
        return actorX - viewportWidth / 2 < 0 ? 0 : Math.min(actorX - viewportWidth / 2, max);
    }

    /** Follows the character at 80% of the viewport height; the result counts from the map's bottom. */
    static int scrollYFor(final int actorY, final int mapHeight, final int viewportHeight) {
        final var max = mapHeight - viewportHeight;
        if (max <= 0) return 0;
        // Multiplying before dividing keeps integer precision. Example: map 1000, viewport 400,
        // actorY 500 gives top 180 and a result of 420.
        var top = actorY - viewportHeight * VERTICAL_ANCHOR_PERCENT / 100;
        if (top < 0) {
            top = 0;
        } else if (top > max) {
            top = max;
        }
        // Turns the top-based offset into one counted from the map's bottom.
        return max - top;
    }

    /** Parallax position of a layer; the {@code mid} layer scrolls with the map. */
    static float layerX(
            final String layerName,
            final int scroll,
            final int scaledX,
            final int scaledWidth,
            final int mapWidth,
            final int viewportWidth
    ) {
        final var max = mapWidth - viewportWidth;
        // With no parallax (mid layer, or map not wider than the viewport) x stays fixed.
        // Otherwise at scroll max the layer is shifted by max - (scaledWidth - viewportWidth).
        // Example: max 600, scaledWidth 700, viewport 400 gives +300.
        return MID.equals(layerName) || max <= 0
                ? scaledX
                : scaledX + scroll - (float) scroll / max * (scaledWidth - viewportWidth);
    }
}
