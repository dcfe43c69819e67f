package ru.mibevex.ft.adapters.ui.module.darkworld;

/** Стрелка едет зигзагом с замедлением. Чистая модель: время в секундах, позиция в px поверхности. */
final class RelicMergeSpin {

    /** Полных проходов туда-обратно за бросок. */
    static final int LAPS = 2;
    static final float DURATION = 3.2f;
    static final float TRACK_W = 316f;

    private float from, to, elapsed, pos;
    private boolean running;

    /** Позиция в px поверхности. */
    float position() {
        return pos;
    }

    boolean running() {
        return running;
    }

    /** Старт с текущей позиции. */
    void start(int roll) {
        // pos always stays within [0, 316], so wave(from) = from and the arrow does not jump at
        // the start.
        from = pos;
        // Adds two back-and-forth laps (1264 px); wave folds the sum back to target(roll), where
        // the arrow stops.
        to = target(roll) + LAPS * 2f * TRACK_W;
        elapsed = 0f;
        running = true;
    }

    /** Шаг по секундам, {@code true} только на кадре финиша. */
    boolean advance(float dt) {
        if (!running) return false;
        elapsed += dt;
        float t = Math.min(1f, elapsed / DURATION);
        pos = wave(from + (to - from) * ease(t));
        if (t < 1f) return false;
        running = false;
        return true;
    }

    /** Мгновенный финиш в точку броска. */
    void finish() {
        if (!running) return;
        pos = wave(to);
        running = false;
    }

    /** Бросок [0,99] в пиксель середины деления на поверхности. */
    static float target(int roll) {
        int r = Math.max(0, Math.min(99, roll));
        // Middle of a 3.16 px division: roll 0 → 1.58, 99 → 314.42, so the arrow is below edge(p)
        // exactly when roll < p.
        return (r + 0.5f) * TRACK_W / 100f;
    }

    /** Граница зоны в пикселях. */
    static float edge(int percent) {
        return percent * TRACK_W / 100f;
    }

    /** Быстро в начале и плавно к концу. */
    static float ease(float t) {
        float r = 1f - t;
        return 1f - r * r * r;
    }

    /** Складывание прямой в зигзаг по ширине поверхности. */
    static float wave(float unfolded) {
        float span = 2f * TRACK_W;
        float u = unfolded % span;
        // Java % keeps the dividend's sign.
        if (u < 0) u += span;
        return u <= TRACK_W ? u : span - u;
    }
}
