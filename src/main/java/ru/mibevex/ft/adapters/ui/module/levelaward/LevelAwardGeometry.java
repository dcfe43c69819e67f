package ru.mibevex.ft.adapters.ui.module.levelaward;

/**
 * Размеры и позиции элементов панели наград за уровень.
 */
final class LevelAwardGeometry {

    /** Ячейки подарка: левый верхний угол первой (Y отсчитан сверху) и шаг между ячейками. */
    static final float CELL_X = 24;
    static final float CELL_Y = 50;
    static final float CELL_STEP = 48;

    /** Надпись о полученном подарке: подъём, время жизни, время подъёма и начальная прозрачность. */
    static final float NOTE_DROP = 60f;
    static final float NOTE_LIFE = 1.2f;
    static final float NOTE_RISE_TIME = 0.8f;
    static final float NOTE_START_ALPHA = 0.3f;

    static final float WIDTH = 144;
    static final float HEIGHT = 108;

    /** Позиция панели в макете 1250×650, Y отсчитан сверху. */
    static final float VIEW_X = 373;
    static final float VIEW_Y = 470;

    /**
     * This is the length of the cell array. Gift items past this count are never shown or flown.
     */
    static final int MAX_CELLS = 2;

    static final float COMET_SIZE = 150;

    /** Кометы: масштаб по X и Y и левый верхний угол кадра, Y отсчитан сверху. */
    private static final float[][] COMETS = {
            // sx        sy      x        y
            {0.70033f,  0.42f,  0.3f,    0},
            {-0.70033f, -0.42f, 105.05f, 63},
    };

    /** Сдвиг и масштаб слоя комет. */
    private static final float EFFECT_X = -13;
    private static final float EFFECT_Y = 28.45f;
    private static final float EFFECT_SCALE_X = 1.65088f;
    private static final float EFFECT_SCALE_Y = 1.39645f;

    private LevelAwardGeometry() {}

    static int comets() {
        return COMETS.length;
    }

    /** {@code [x, y, sx, sy]} кадра кометы в координатах панели. */
    static float[] comet(int index) {
        float[] comet = COMETS[index];
        // Both factors can be negative; a negative scale mirrors the frame. The second comet is
        // the first one turned half a turn. Example: the first comet has sx ≈ 0.70033 × 1.65088 ≈
        // 1.156 and sy ≈ 0.42 × 1.39645 ≈ 0.587.
        float sx = comet[0] * EFFECT_SCALE_X;
        float sy = comet[1] * EFFECT_SCALE_Y;
        // The frame corner is scaled the same way as the layer. Example: the second comet's X is
        // −13 + 105.05 × 1.65088 ≈ 160.4.
        float flashX = EFFECT_X + comet[2] * EFFECT_SCALE_X;
        float flashY = EFFECT_Y + comet[3] * EFFECT_SCALE_Y;
        // Верхний край переводим в отсчёт снизу и опускаем на высоту кадра с учётом масштаба.
        return new float[]{
                flashX,
                flipY(flashY) - COMET_SIZE * sy,
                sx, sy,
        };
    }

    /** X ячейки подарка с номером {@code index}. */
    static float cellX(int index) {
        // Example: cell 0 sits at X 24 and cell 1 at X 72.
        return CELL_X + index * CELL_STEP;
    }

    /** Переводит Y, отсчитанный от верхнего края панели, в отсчёт от нижнего. */
    static float flipY(float flashY) {
        // Example: a top offset of 50 becomes 58 from the bottom, since HEIGHT is 108.
        return HEIGHT - flashY;
    }
}
