package ru.mibevex.ft.adapters.ui.module.worldmap;

/**
 * Прогресс перехода между глобальной картой и зоной. ВПЕРЁД: камера доходит до цели к CAMERA_END,
 * подписи гаснут к LABELS_END, затем проявляется зона; пока зона не готова, ход замирает на
 * CAMERA_END (ожидание ограничено HOLD_LIMIT секундами). НАЗАД: прогресс равномерно убывает до нуля,
 * без ожидания.
 */
final class ZoomTransition {

    static final float MAX_STEP = 1f / 30f;   // ограничение dt: после фриза переход не проскакивает разом
    static final float DURATION = 1f;         // оба хода ровно по одной секунде
    static final float CAMERA_END = 0.55f;    // вперёд: доля хода, за которую камера доходит до цели;
    // остаток — проявление зоны
    static final float LABELS_END = 0.25f;    // вперёд: доля хода, за которую гаснут подписи
    static final float ZONE_START_SCALE = 0.9f; // вперёд: зона вырастает 90%→100% по мере проявления
    static final float HOLD_LIMIT = 20f;      // предел ожидания готовности зоны, с
    private final boolean forward;
    private float progress;
    private boolean holding;
    private float held;

    private ZoomTransition(boolean forward) {
        this.forward = forward;
        // Backward starts at full progress and runs down to zero.
        this.progress = forward ? 0f : 1f;
    }

    static ZoomTransition in() { return new ZoomTransition(true); }

    static ZoomTransition out() { return new ZoomTransition(false); }

    /**
     * Продвигает прогресс. {@code zoneReady} — зона готова к показу; пока она не готова (и не вышел
     * HOLD_LIMIT), ход вперёд не проходит дальше CAMERA_END. Назад не тормозится никогда.
     */
    void advance(float delta, boolean zoneReady) {
        // At 60 fps one frame adds 1/60 of progress. After a 2 s freeze, only MAX_STEP = 1/30 is
        // added.
        float step = Math.min(delta, MAX_STEP) / DURATION;
        if (!forward) {          // назад всегда равномерно, без ожидания
            holding = false;
            this.progress = Math.max(0f, progress - step);
            return;
        }
        // held grows by the unclamped delta, so the limit counts real seconds. After 20 s the
        // stall ends and the zone fades in even if it is not ready.
        boolean stall = !zoneReady && held < HOLD_LIMIT;
        if (stall && progress >= CAMERA_END) {
            holding = true;      // ждём зону, прогресс стоит
            held += delta;
            return;
        }
        holding = false;
        float next = this.progress + step;
        // A step that crosses CAMERA_END stops exactly on it, so holding begins at 0.55 rather
        // than past it.
        if (stall && next > CAMERA_END) next = CAMERA_END;   // не выходить за камеру, пока зона не готова
        this.progress = Math.min(1f, next);
    }

    boolean forward() { return forward; }

    float progress() { return progress; }

    boolean holding() { return holding; }

    /** Доля пути камеры: сглаженный прогресс на отрезке до CAMERA_END. */
    float camera() { return MapFrame.smoothstep(progress / CAMERA_END); }

    /** Прозрачность подписей: линейно гаснут к LABELS_END. */
    float labelsAlpha() { return 1f - clamp(progress / LABELS_END); }

    /** Доля проявления зоны: сглаженный прогресс на отрезке после CAMERA_END. */
    float zoneAlpha() { return MapFrame.smoothstep((progress - CAMERA_END) / (1f - CAMERA_END)); }

    /** Зона вырастает 90%→100% одновременно с проявлением. */
    float zoneScale() { return ZONE_START_SCALE + (1f - ZONE_START_SCALE) * zoneAlpha(); }

    /**
     * Progress is clamped to 0 and 1 in advance, so these comparisons are reached exactly.
     */
    boolean done() { return forward ? progress >= 1f : progress <= 0f; }

    private static float clamp(float v) { return Math.max(0f, Math.min(1f, v)); }
}
