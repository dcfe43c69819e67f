package ru.mibevex.ft.adapters.ui.module.powertip;

/**
 * Расчёт положения подсказки без Stage и Skin.
 */
public final class PowerTipGeometry {

    private PowerTipGeometry() {
    }

    /** Зазоры от правого и нижнего краёв. */
    private static final float RIGHT_MARGIN = 10f;
    private static final float BOTTOM_MARGIN = 80f;

    /**
     * Прижать к правому краю, не дав уйти влево, если кадр уже окна.
     */
    public static float x(float frameWidth, float panelWidth) {
        // Frame 1000 and panel 300 give 690. Frame 200 and panel 300 give 0, not -110.
        return Math.max(0f, frameWidth - panelWidth - RIGHT_MARGIN);
    }

    /**
     * Отступ снизу не больше {@link #BOTTOM_MARGIN} и не меньше нуля, если кадр ниже окна.
     */
    public static float y(float frameHeight, float panelHeight) {
        // Frame 600 and panel 200 give 80. Frame 250 gives 50, and frame 150 gives 0.
        return Math.min(BOTTOM_MARGIN, Math.max(0f, frameHeight - panelHeight));
    }
}
