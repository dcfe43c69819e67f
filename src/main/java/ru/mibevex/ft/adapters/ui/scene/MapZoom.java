package ru.mibevex.ft.adapters.ui.scene;

import ru.mibevex.ft.boundary.platform.MapZoomSetting;

/**
 * Map zoom factor driven by the mouse wheel and pinch gestures, eased toward its target and saved
 * through an optional setting.
 */
public final class MapZoom {

    /** Largest zoom factor. */
    static final float MAX = 1.3F;

    static final float MIN = 1F;
    static final float STEP_SECONDS = 0.15F;
    static final float WHEEL_STEP = 0.1F;

    /**
     * Gives 1625 here and 845 on the next line.
     */
    public static final int MAX_WIDTH = span(1250, MAX);
    public static final int MAX_HEIGHT = span(650, MAX);
    /**
     * Per unit of delta, so easing from 1 to 1.3 takes 0.45.
     */
    private static final float RATE = 0.6666666F;
    private final MapZoomSetting setting;

    private float value = 1F;
    private float target = 1F;
    private boolean pinching;
    private float pinchStartValue;
    private float pinchStartDistance;
    private float savedTarget;

    public MapZoom() {
        this(null);
    }

    /** Starts from the saved factor when a setting is given. */
    public MapZoom(MapZoomSetting setting) {
        this.setting = setting;
        // A saved factor goes through the same normalization as any target.
        value = setting != null ? clamp(setting.factor()) : MIN;
        target = value;
        savedTarget = value;
    }

    public static int span(int base, float factor) {
        return Math.round(base * factor);
    }

    public float value() {
        return value;
    }

    /** Moves the target by one wheel step per notch, at most one notch per call, and saves it. */
    public void wheel(float amount) {
        // A fast wheel flick still moves the target by at most 0.1.
        float notches = Math.max(-1F, Math.min(1F, amount));
        target = clamp(target + WHEEL_STEP * notches);
        saveTarget();
    }

    /** Records the pinch baseline; a non-positive distance starts no pinch. */
    public void pinchStart(float distance) {
        pinching = distance > 0F;
        // The baseline is the displayed value, not the target, so a pinch started mid-ease
        // continues from what is on screen.
        pinchStartValue = value;
        pinchStartDistance = distance;
    }

    public void pinchMove(float distance) {
        if (!pinching || distance <= 0F) return;
        // The factor scales inversely with finger distance: starting at 1.2 at distance 100, a
        // distance of 120 gives 1.0. The value is set directly so the map follows the fingers
        // without easing. It is saved only in pinchEnd.
        target = clamp(pinchStartValue * pinchStartDistance / distance);
        value = target;
    }

    public void pinchEnd() {
        if (!pinching) return;
        pinching = false;
        saveTarget();
    }

    public boolean pinching() {
        return pinching;
    }

    /** Eases the value toward the target at a fixed rate. */
    public void advance(float delta) {
        float maxStep = RATE * delta;
        // Landing exactly on the target avoids overshooting it.
        if (Math.abs(target - value) <= maxStep) value = target;
        else value += target > value ? maxStep : -maxStep;
    }

    public void snap() {
        value = target;
    }

    private void saveTarget() {
        // The setting is written only on change, so wheel steps at a limit do not rewrite it.
        if (setting != null && target != savedTarget) {
            setting.factor(target);
            savedTarget = target;
        }
    }

    private static float clamp(float value) {
        return MapZoomSetting.normalize(value);
    }
}
