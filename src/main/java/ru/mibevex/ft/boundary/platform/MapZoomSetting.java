/*
 * Saved zoom factor for the map.
 */
package ru.mibevex.ft.boundary.platform;

public interface MapZoomSetting {

    float DEFAULT_FACTOR = 1f;
    float MAX_FACTOR = 1.3f;

    float factor();

    void factor(float value);

    /**
     * A non-finite value gives 1; any other is clamped to 1..1.3, so 0.8 becomes 1 and 2 becomes
     * 1.3.
     */
    static float normalize(float value) {
        if (Float.isNaN(value) || Float.isInfinite(value)) return DEFAULT_FACTOR;
        return Math.max(DEFAULT_FACTOR, Math.min(MAX_FACTOR, value));
    }
}
