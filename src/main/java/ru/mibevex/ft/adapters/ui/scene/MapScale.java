package ru.mibevex.ft.adapters.ui.scene;

import ru.mibevex.ft.domain.entity.MapConfig;

public final class MapScale {

    public static final float WESTERN = 0.8F;

    private MapScale() {}

    public static float factor(MapConfig map) {
        // Without a map the scale is 1.
        return map != null && map.location() ? WESTERN : 1F;
    }

    public static int pixel(int original, float factor) {
        // Rounds to whole pixels so actors and geometry stay on the same grid while scrolling.
        return Math.round(original * factor);
    }

    public static float position(float original, float factor) {
        return original * factor;
    }

    public static int original(float displayed, float factor) {
        // This is the inverse of pixel, but rounding can shift a round trip by one: pixel(2, 0.8)
        // is 2, and original(2, 0.8) is 3.
        return Math.round(displayed / factor);
    }
}
