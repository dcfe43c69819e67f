package ru.mibevex.ft.boundary.platform;

/** Границы HUD-масштаба, которые не зависят от платформы. */
public final class HudScaleValues {

    public static final int DEFAULT_PERCENT = 100;
    public static final int MIN_PERCENT = 60;
    public static final int MAX_PERCENT = 140;
    public static final int STEP_PERCENT = 10;

    private HudScaleValues() {
    }

    /** Ограничивает проценты границами и округляет до ближайшего шага. */
    public static int normalizePercent(int value) {
        int clamped = Math.max(MIN_PERCENT, Math.min(MAX_PERCENT, value));
        // Half-step rounding: 64 gives 60, 65 gives 70. Bounds are step multiples, so results stay
        // in range.
        return (clamped + STEP_PERCENT / 2) / STEP_PERCENT * STEP_PERCENT;
    }
}
