package ru.mibevex.ft.adapters.ui.guide;

/**
 * Чистая геометрия и тайминги подсказки
 * <p>
 * раскладка маркера (фея и стрелка) с отзеркаливанием и сдвигом внутрь кадра,
 * покачивания стрелки и феи, анимация руки с кругами, диском и кольцом. Время в
 * секундах, кадры анимации при {@link #FPS} кадрах в секунду.
 */
public final class GuideGeometry {

    private GuideGeometry() {
    }

    /** Направления стрелки */
    public static final int ARROW_RIGHT = 1;
    /**
     * Direction codes must stay the contiguous range 1..4: hasArrow checks that range, and
     * MarkerLayout uses them directly as array indices
     */
    public static final int ARROW_DOWN = 2;
    public static final int ARROW_LEFT = 3;
    public static final int ARROW_UP = 4;

    public static final float FRAME_PAD = 8f;
    public static final float FRAME_MARGIN = FRAME_PAD - 6f;
    public static final float FRAME_GLOW = 6f;

    /** Кадров анимации в секунду */
    public static final float FPS = 24f;
    /** Длительность перемещения руки */
    public static final float MOVE_TIME = 1f;
    /** Длительность нажатия */
    public static final float PRESS_TIME = 1.25f;
    /** Длительность отпускания */
    public static final float RELEASE_TIME = 0.45833334f;
    /** Полный цикл анимации руки */
    public static final float HAND_CYCLE = 2.7083333f;
    public static final int PRESS_FRAMES = 30;
    public static final int RELEASE_FRAMES = 11;

    /** Покачивание стрелки: период и амплитуда */
    public static final float ARROW_PERIOD = 0.625f;
    public static final float ARROW_BOB = 5.5f;

    /** Период покачивания феи */
    public static final float FAIRY_PERIOD = 0.9166667f;
    /** Ключевые кадры покачивания феи */
    private static final float[] FAIRY_KEY_FRAMES = {0, 5, 10, 16, 21, 22};
    /** Смещение феи на ключевых кадрах */
    private static final float[] FAIRY_KEY_DY = {0f, -3.84f, 0f, 5.64f, 0f, 0f};
    /** Пределы покачивания феи */
    private static final float FAIRY_HIGHEST = 3.84f;
    private static final float FAIRY_LOWEST = -5.64f;

    /** Круги от нажатия */
    public static final int RIPPLES = 3;
    /**
     * Start frames on the pressed scale; each ripple lasts 14 frames, so the last ends at frame
     * 29, within the 30 press frames
     */
    private static final float[] RIPPLE_START = {5f, 10f, 15f};
    private static final float RIPPLE_SPAN = 14f;
    private static final float RIPPLE_FROM_SCALE = 0.25f;
    private static final float RIPPLE_TO_SCALE = 1.2f;

    /** Поза руки от начала нажатия до кадра {@link #HAND_PRESSED_FRAME} */
    private static final float HAND_FROM_X = 1.45f;
    private static final float HAND_FROM_Y = 2.85f;
    private static final float HAND_TO_X = -5.65f;
    private static final float HAND_TO_Y = -6.95f;
    private static final float HAND_FROM_SCALE = 1.1f;
    private static final float HAND_TO_SCALE = 0.9f;
    private static final float HAND_PRESSED_FRAME = 5f;

    /** Диск и кольцо при отпускании */
    private static final float DISC_FROM_SCALE = 1.381f;
    private static final float DISC_TO_SCALE = 0.059f;
    private static final float RING_FROM_SCALE = 0.64f;
    private static final float RING_TO_SCALE = 1.376f;
    private static final float RING_FIRST_FRAME = 3f;
    /** ring alpha = (224 - (frame - 3) * 32) / 256 */
    private static final float RING_ALPHA = 224f;
    private static final float RING_ALPHA_STEP = 32f;

    /**
     * Есть ли у шага стрелка
     *
     * @param arrow тип стрелки
     */
    public static boolean hasArrow(final int arrow) {
        return arrow >= ARROW_RIGHT && arrow <= ARROW_UP;
    }

    /**
     * Опорная точка маркера по x
     * <p>
     * для стрелки вправо — левый край элемента, влево — правый, иначе центр
     *
     * @param arrow тип стрелки
     * @param x     левая граница элемента
     * @param w     ширина элемента
     */
    public static float anchorX(final int arrow, final float x, final float w) {
        if (arrow == ARROW_RIGHT) {
            return x;
        }
        if (arrow == ARROW_LEFT) {
            return x + w;
        }
        return x + 0.5f * w;
    }

    /**
     * Опорная точка маркера по y
     * <p>
     * для стрелки вниз — {@code y + h}, вверх — {@code y}, иначе центр
     *
     * @param arrow тип стрелки
     * @param y     позиция элемента по y
     * @param h     высота элемента
     */
    public static float anchorY(final int arrow, final float y, final float h) {
        if (arrow == ARROW_DOWN) {
            return y + h;
        }
        if (arrow == ARROW_UP) {
            return y;
        }
        return y + 0.5f * h;
    }

    /** Направление, в котором покачивается стрелка, по x */
    public static float towardX(final int arrow) {
        return arrow == ARROW_RIGHT ? 1f : (arrow == ARROW_LEFT ? -1f : 0f);
    }

    public static float towardY(final int arrow) {
        return arrow == ARROW_DOWN ? -1f : (arrow == ARROW_UP ? 1f : 0f);
    }

    /**
     * Поворот спрайта стрелки
     *
     * @param arrow тип стрелки
     * @return угол в градусах
     */
    public static float arrowRotation(final int arrow) {
        if (arrow == ARROW_DOWN) {
            return -90f;
        }
        if (arrow == ARROW_UP) {
            return 90f;
        }
        return 0f;
    }

    /**
     * Отражение спрайта стрелки по x
     *
     * @param arrow тип стрелки
     */
    public static float arrowScaleX(final int arrow) {
        return arrow == ARROW_LEFT ? -1f : 1f;
    }

    public static float arrowScaleY(final int arrow) {
        return arrow == ARROW_UP ? -1f : 1f;
    }

    public static boolean fairyMirrored(final int arrow) {
        // True for every direction except left, including no arrow at all
        return arrow != ARROW_LEFT;
    }

    /**
     * Смещение стрелки в покачивании
     * <p>
     * 7 кадров в сторону элемента, 7 обратно, остаток периода стоит
     *
     * @param time время от начала шага
     * @return смещение, не меньше нуля
     */
    public static float arrowBob(final float time) {
        // frame lies in [0, 15); the peak of 5.5 is at frame 7
        final float frame = cycle(time, ARROW_PERIOD) * FPS;
        if (frame <= 7f) {
            return ARROW_BOB * frame / 7f;
        }
        if (frame <= 14f) {
            return ARROW_BOB * (14f - frame) / 7f;
        }
        return 0f;
    }

    /**
     * Смещение феи в покачивании, линейно между ключевыми кадрами
     *
     * @param time время от начала шага
     */
    public static float fairyBob(final float time) {
        // cycle keeps frame below 22, so the loop normally returns; key frames must strictly
        // increase, or u divides by zero
        final float frame = cycle(time, FAIRY_PERIOD) * FPS;
        for (int k = 1; k < FAIRY_KEY_FRAMES.length; k++) {
            if (frame <= FAIRY_KEY_FRAMES[k]) {
                final float t0 = FAIRY_KEY_FRAMES[k - 1];
                final float t1 = FAIRY_KEY_FRAMES[k];
                final float u = (frame - t0) / (t1 - t0);
                // Negated: a key frame of 2.5 gives u 0.5, dy -1.92, and returns 1.92
                return -lerp(FAIRY_KEY_DY[k - 1], FAIRY_KEY_DY[k], u);
            }
        }
        return 0f;
    }

    /**
     * Противоположное направление стрелки
     *
     * @param arrow тип стрелки
     * @return противоположный тип; прочие значения без изменений
     */
    public static int mirror(final int arrow) {
        switch (arrow) {
            case ARROW_RIGHT:
                return ARROW_LEFT;
            case ARROW_LEFT:
                return ARROW_RIGHT;
            case ARROW_UP:
                return ARROW_DOWN;
            case ARROW_DOWN:
                return ARROW_UP;
            default:
                return arrow;
        }
    }

    /**
     * Прямоугольники феи и стрелки для каждого направления, относительно опорной точки
     */
    public static final class MarkerLayout {
        /**
         * Size 5 so codes 1..4 index directly; slot 0 is unused and unset directions stay null
         */
        private final float[][] fairy = new float[5][];
        private final float[][] arrow = new float[5][];

        /**
         * @param arrow тип стрелки
         * @param fx    фея, x
         * @param fy    фея, y
         * @param fw    фея, ширина
         * @param fh    фея, высота
         * @param ax    стрелка, x
         * @param ay    стрелка, y
         * @param aw    стрелка, ширина
         * @param ah    стрелка, высота
         */
        public MarkerLayout set(final int arrow, final float fx, final float fy, final float fw,
                                final float fh, final float ax, final float ay, final float aw, final float ah) {
            // An arrow outside 0..4 throws ArrayIndexOutOfBoundsException
            fairy[arrow] = new float[]{fx, fy, fw, fh};
            this.arrow[arrow] = new float[]{ax, ay, aw, ah};
            return this;
        }
    }

    /**
     * Результат {@link #place place}
     */
    public static final class Placement {
        /** Итоговое направление стрелки */
        public int arrow;
        /** {@code true}, если направление заменено противоположным */
        public boolean mirrored;
        /** Сдвиг маркера по x, чтобы он влез в кадр */
        public float shiftX;
        /** Сдвиг маркера по y, чтобы он влез в кадр */
        public float shiftY;
        // переиспользуемые габариты обоих вариантов
        final float[] box = new float[4];
        final float[] other = new float[4];
    }

    /**
     * Разместить маркер в кадре
     * <p>
     * если маркер выходит за кадр, пробует противоположное направление и берёт то, что
     * выходит меньше; если вылет остаётся, считает сдвиг внутрь кадра
     */
    public static void place(final int arrow, final float x, final float y, final float w, final float h,
                             final float scale, final float frameWidth, final float frameHeight,
                             final MarkerLayout layout, final Placement out) {
        out.arrow = arrow;
        out.mirrored = false;
        out.shiftX = 0;
        out.shiftY = 0;
        if (!hasArrow(arrow) || layout.fairy[arrow] == null) {
            return;
        }

        // Both boxes reuse arrays in out, so place allocates nothing per call
        float[] box = out.box;
        markerBox(arrow, x, y, w, h, scale, layout, box);
        final float overflow = overflow(box, frameWidth, frameHeight);
        if (overflow <= 0) {
            return; // влезает как есть
        }

        final int otherArrow = mirror(arrow);
        float[] other = out.other;
        final boolean hasOther = layout.fairy[otherArrow] != null;
        if (hasOther) {
            markerBox(otherArrow, x, y, w, h, scale, layout, other);
        }
        final float otherOverflow = hasOther ? overflow(other, frameWidth, frameHeight) : overflow;
        // Strictly less: on a tie the original direction is kept
        if (otherOverflow < overflow) {
            out.arrow = otherArrow;
            out.mirrored = true;
            box = other;
            if (otherOverflow <= 0) {
                return;
            }
        }
        out.shiftX = inside(box[0], box[2], frameWidth);
        out.shiftY = inside(box[1], box[3], frameHeight);
    }

    /**
     * Габариты маркера с учётом покачивания феи и стрелки: {minX, minY, maxX, maxY}
     */
    static void markerBox(final int arrow, final float x, final float y, final float w, final float h,
                          final float scale, final MarkerLayout layout, final float[] out) {
        final float anchorX = anchorX(arrow, x, w);
        final float anchorY = anchorY(arrow, y, h);

        final float[] fairy = layout.fairy[arrow];
        final float[] arrowBox = layout.arrow[arrow];

        final float minX = anchorX + Math.min(fairy[0], arrowBox[0]) * scale;
        final float maxX = anchorX + Math.max(fairy[0] + fairy[2], arrowBox[0] + arrowBox[2]) * scale;
        // Vertical extent includes the whole fairy bob range, so the fairy stays inside at every
        // point of its motion
        final float minY = anchorY + Math.min(fairy[1] + FAIRY_LOWEST, arrowBox[1]) * scale;
        final float maxY = anchorY + Math.max(fairy[1] + fairy[3] + FAIRY_HIGHEST, arrowBox[1] + arrowBox[3])
                * scale;

        // стрелка покачивается на ARROW_BOB в сторону элемента
        final float bob = ARROW_BOB * scale;
        final float towX = towardX(arrow);
        final float towY = towardY(arrow);
        // The bob widens only the side facing the element: towX 1 at scale 2 adds 11 to maxX only
        final float arrowMinX = anchorX + arrowBox[0] * scale + Math.min(0, towX) * bob;
        final float arrowMaxX = anchorX + (arrowBox[0] + arrowBox[2]) * scale + Math.max(0, towX) * bob;
        final float arrowMinY = anchorY + arrowBox[1] * scale + Math.min(0, towY) * bob;
        final float arrowMaxY = anchorY + (arrowBox[1] + arrowBox[3]) * scale + Math.max(0, towY) * bob;

        out[0] = Math.min(minX, arrowMinX);
        out[1] = Math.min(minY, arrowMinY);
        out[2] = Math.max(maxX, arrowMaxX);
        out[3] = Math.max(maxY, arrowMaxY);
    }

    private static float overflow(final float[] box, final float width, final float height) {
        // Total spill over all four sides: 3 past the left and 4 past the right scores 7
        return Math.max(0, -box[0]) + Math.max(0, box[2] - width)
                + Math.max(0, -box[1]) + Math.max(0, box[3] - height);
    }

    /** Насколько сдвинуть отрезок, чтобы он влез в {@code [0, size]}; 0, если влезает */
    private static float inside(final float min, final float max, final float size) {
        if (min < 0) {
            return -min;
        }
        if (max > size) {
            // Stops the left edge at 0 when the box is wider than the frame: min 5, max 120, size
            // 100 gives -5, and the right side still spills
            return Math.max(size - max, -min); // не выходить за начало
        }
        return 0;
    }

    /**
     * Смещение точки текста от центра первого прямоугольника по x
     *
     * @param rects прямоугольники x, y, ширина, высота подряд
     * @param txtX  x точки текста
     */
    public static float txtOffsetX(final float[] rects, final float txtX) {
        if (rects.length < 4) {
            return 0;
        }
        return txtX - (rects[0] + rects[2] * 0.5f);
    }

    public static float txtOffsetY(final float[] rects, final float txtY) {
        if (rects.length < 4) {
            return 0;
        }
        // Sign reversed against txtOffsetX: a point below the centre gives a positive value
        return -(txtY - (rects[1] + rects[3] * 0.5f));
    }

    /** Перевод y из системы с началом сверху в систему с началом снизу */
    public static float localY(final float windowHeight, final float y, final float height) {
        // Window 600, y 100, height 50 gives 450
        return windowHeight - y - height;
    }

    /**
     * Разобрать прямоугольники вида {@code x:y:w:h,x:y:w:h}; битые пропускаются
     */
    public static float[] rects(final String geom) {
        if (geom == null || geom.trim().isEmpty()) {
            return new float[0];
        }
        final String[] groups = geom.split(",");
        // Sized for every group; only parsed groups are copied out. Parts past the fourth are
        // ignored, so "1:2:3:4,a:b:c:d,5:6" gives {1, 2, 3, 4}
        final float[] out = new float[groups.length * 4];
        int count = 0;
        for (final String group : groups) {
            final String[] parts = group.split(":");
            if (parts.length < 4) {
                continue;
            }
            boolean ok = true;
            final float[] four = new float[4];
            // The first bad number drops the whole group
            for (int i = 0; i < 4 && ok; i++) {
                try {
                    four[i] = Float.parseFloat(parts[i].trim());
                } catch (NumberFormatException e) {
                    ok = false;
                }
            }
            if (ok) {
                System.arraycopy(four, 0, out, count * 4, 4);
                count++;
            }
        }
        final float[] trimmed = new float[count * 4];
        System.arraycopy(out, 0, trimmed, 0, trimmed.length);
        return trimmed;
    }

    /** Состояние анимации руки в данный момент */
    public static final class Hand {
        /** Рисуется ли рука */
        public boolean hand;
        public float handX;
        public float handY;
        public float handScale;

        /** Круги от нажатия */
        public final float[] rippleScale = new float[RIPPLES];
        public final float[] rippleAlpha = new float[RIPPLES];
        public float rippleX;
        public float rippleY;

        public boolean release;
        public float releaseX;
        public float releaseY;
        public float discScale;
        public float discAlpha;
        public float ringScale;
        public float ringAlpha;

        void clear() {
            hand = false;
            release = false;
            // Cleared in place, because the arrays are final and the caller reads the same
            // instances
            System.arraycopy(new float[RIPPLES], 0, rippleScale, 0, RIPPLES);
            System.arraycopy(new float[RIPPLES], 0, rippleAlpha, 0, RIPPLES);
            discScale = 0;
            discAlpha = 0;
            ringScale = 0;
            ringAlpha = 0;
        }
    }

    /**
     * Анимация руки: нажатие в начальной точке, перемещение к конечной, отпускание
     *
     * @param time      время от начала шага
     * @param fromX     начальная точка, x
     * @param fromY     начальная точка, y
     * @param positionX конечная точка, x
     * @param positionY конечная точка, y
     * @param out       переиспользуемый результат
     */
    public static void hand(final float time, final float fromX, final float fromY,
                            final float positionX, final float positionY, final Hand out) {
        final float cycle = cycle(time, HAND_CYCLE);
        out.clear();

        if (cycle < PRESS_TIME) {
            // pressed runs from 1 to 30; pose reaches the pressed pose by frame 5
            final float pressed = easeOut(cycle / PRESS_TIME) * (PRESS_FRAMES - 1) + 1;
            out.hand = true;
            pose(pressed, fromX, fromY, out);
            for (int k = 0; k < RIPPLES; k++) {
                // Ripple 0 starts at frame 5 with scale 0.25 and alpha 1, and ends at frame 19
                // with scale 1.2 and alpha 0
                final float t = (pressed - RIPPLE_START[k]) / RIPPLE_SPAN;
                if (t >= 0 && t <= 1) {
                    out.rippleScale[k] = lerp(RIPPLE_FROM_SCALE, RIPPLE_TO_SCALE, t);
                    out.rippleAlpha[k] = 1 - t;
                }
            }
            out.rippleX = fromX;
            out.rippleY = fromY;
            return;
        }

        final float after = cycle - PRESS_TIME;
        if (after < MOVE_TIME) {
            final float moved = easeOut(after / MOVE_TIME);
            out.hand = true;
            // Frame 30 keeps the hand in the pressed pose while it moves
            pose(PRESS_FRAMES, lerp(fromX, positionX, moved), lerp(fromY, positionY, moved), out);
            return;
        }

        // The cap guards only against float rounding at the end of the cycle
        final float released = easeOut(Math.min(1, (after - MOVE_TIME) / RELEASE_TIME));
        // frame runs from 1 to 11; t below equals released
        final float frame = released * (RELEASE_FRAMES - 1) + 1;
        out.release = true;
        out.releaseX = positionX;
        out.releaseY = positionY;

        final float t = (frame - 1) / (RELEASE_FRAMES - 1);
        out.discScale = lerp(DISC_FROM_SCALE, DISC_TO_SCALE, t);
        // диск непрозрачен до кадра 9, затем гаснет до 0.5 к кадру 10 и до 0 к кадру 11
        if (frame <= 9) {
            out.discAlpha = 1;
        } else if (frame <= 10) {
            out.discAlpha = lerp(1, 0.5f, frame - 9);
        } else {
            out.discAlpha = lerp(0.5f, 0, frame - 10);
        }

        if (frame >= RING_FIRST_FRAME) {
            // u is 0 at frame 3 and 1 at frame 11
            final float u = (frame - RING_FIRST_FRAME) / (RELEASE_FRAMES - RING_FIRST_FRAME);
            out.ringScale = lerp(RING_FROM_SCALE, RING_TO_SCALE, u);
            out.ringAlpha = Math.max(0, (RING_ALPHA - (frame - RING_FIRST_FRAME) * RING_ALPHA_STEP) / 256f);
        }
    }

    private static void pose(final float frame, final float x, final float y, final Hand out) {
        // Clamped, so every frame from 5 on gives the pressed pose
        final float t = Math.min(1, Math.max(0, (frame - 1) / (HAND_PRESSED_FRAME - 1)));
        out.handX = x + lerp(HAND_FROM_X, HAND_TO_X, t);
        // y is subtracted while x is added
        out.handY = y - lerp(HAND_FROM_Y, HAND_TO_Y, t);
        out.handScale = lerp(HAND_FROM_SCALE, HAND_TO_SCALE, t);
    }

    /** Квадратичное замедление к концу; аргумент ограничен {@code [0, 1]} */
    static float easeOut(final float t) {
        final float v = Math.min(1, Math.max(0, t));
        // Slope 2 at 0 and 0 at 1; 0.5 gives 0.75
        return (2 - v) * v;
    }

    private static float cycle(final float time, final float period) {
        final float t = time % period;
        return t < 0 ? t + period : t;
    }

    private static float lerp(final float a, final float b, final float t) {
        return a + (b - a) * t;
    }
}
