package ru.mibevex.ft.boundary.platform;

/** Процентные масштабы отдельных модулей HUD, а не один общий множитель. */
public interface HudScaleSetting {

    int percent(HudScalePart part);

    void percent(HudScalePart part, int value);

    /**
     * Percent over 100 gives the multiplier: 120 becomes 1.2, 60 becomes 0.6.
     */
    default float scale(HudScalePart part) {
        return percent(part) / (float) HudScaleValues.DEFAULT_PERCENT;
    }

    void reset();
}
