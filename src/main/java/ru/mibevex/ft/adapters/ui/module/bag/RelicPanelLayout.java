package ru.mibevex.ft.adapters.ui.module.bag;

/**
 * Геометрия панели реликвий: размеры, положения ячеек и вкладки относительно окна
 * и плавный выезд.
 */
public final class RelicPanelLayout {

    public static final float FRAME_LEFT = 10f;
    public static final float FRAME_BOTTOM = 14f;

    public static final float PANEL_WIDTH = 213f;
    public static final float PANEL_HEIGHT = 459f;
    public static final float CELL = 40f;

    /** На сколько выезжает раскрытая панель. */
    public static final float OPEN_REVEAL = 173f;
    /** На сколько выступает вкладка. */
    public static final float TAB_OUTSET = 12f;
    /** Запас спрятанной панели от края. */
    public static final float CLOSED_INSET = 2f;
    public static final float SLIDE_TIME = 0.5f;

    public static final float TAB_WIDTH = 33f;
    public static final float TAB_HEIGHT = 154f;

    private static final float COLUMN_X[] = {28f, 72f, 116f};
    private static final float ROW_TOP = 77f;
    private static final float ROW_STEP = 46f;

    private RelicPanelLayout() {
    }

    public static float openX() {
        // 10 - 173 = -163.
        return FRAME_LEFT - OPEN_REVEAL;
    }

    public static float closedX() {
        // 10 + 2 = 12.
        return FRAME_LEFT + CLOSED_INSET;
    }

    /** Панель центрируется по середине рамы окна. */
    public static float panelY(float windowHeight) {
        // A window height of 500 gives center 257, and 257 - 229.5 = 27.5, rounded to 28 so the
        // panel sits on whole pixels.
        return Math.round(frameCenter(windowHeight) - PANEL_HEIGHT / 2f);
    }

    public static float tabX() {
        // 10 - 12 = -2, so the tab starts 2 px left of the window edge.
        return FRAME_LEFT - TAB_OUTSET;
    }

    /** Вкладка центрируется по середине рамы окна. */
    public static float tabY(float windowHeight) {
        return Math.round(frameCenter(windowHeight) - TAB_HEIGHT / 2f);
    }

    /** Три колонки: {@code slot % 3} — номер колонки. */
    public static float slotX(int slot) {
        return COLUMN_X[slot % 3];
    }

    /** Ряды отсчитываются сверху панели. */
    public static float slotY(int slot) {
        float top = ROW_TOP + (slot / 3) * ROW_STEP;
        // Scene2d y grows upward, hence the subtraction from the panel height. Slot 4 is row 1:
        // top is 123, and y = 459 - 123 - 40 = 296.
        return PANEL_HEIGHT - top - CELL;
    }

    /** Сдвиг на доле пути {@code progress}, обрезанной до [0, 1]. */
    public static float slide(float from, float to, float progress) {
        // Clamping lets act overshoot SLIDE_TIME and still end on to.
        float clamped = Math.max(0f, Math.min(1f, progress));
        return from + (to - from) * expoInOut(clamped);
    }

    /** Экспоненциальный разгон и торможение. */
    static float expoInOut(float t) {
        // Without the end checks, t = 0 would give 2^-10 / 2 instead of 0. Both halves meet at 0.5
        // when t = 0.5.
        if (t <= 0f) {
            return 0f;
        }
        if (t >= 1f) {
            return 1f;
        }
        if (t < 0.5f) {
            return (float) (Math.pow(2, (2f * t - 1f) * 10f) * 0.5);
        }
        return (float) ((2 - Math.pow(2, (2f * t - 1f) * -10f)) * 0.5);
    }

    private static float frameCenter(float windowHeight) {
        return (FRAME_BOTTOM + windowHeight) * 0.5f;
    }
}
