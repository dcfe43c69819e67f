package ru.mibevex.ft.adapters.ui.window;

/** Caps a requested UI scale so that the required size fits into the given area. */
public final class UiScaleGeometry {
    private UiScaleGeometry() {
    }

    /**
     * Result never exceeds the requested scale. A required size of zero or less is ignored.
     */
    public static float fit(
            float requested,
            float maxWorldWidth,
            float maxWorldHeight,
            float requiredWidth,
            float requiredHeight
    ) {
        float result = requested;
        // Example: requested 2, area 1250x650 and required 800x400 give min(2, 1.5625, 1.625) =
        // 1.5625.
        if (requiredWidth > 0f) result = Math.min(result, maxWorldWidth / requiredWidth);
        if (requiredHeight > 0f) result = Math.min(result, maxWorldHeight / requiredHeight);
        return result;
    }
}
