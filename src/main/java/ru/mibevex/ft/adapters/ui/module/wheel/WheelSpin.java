/*
 * Tracks which cell the marker is on, with separate positions for the outer ring (cells 0..9) and
 * the inner ring (10..14). start sets an eased run from the ring's current cell to the target plus
 * STEPS, advance moves along it each frame, and finish or jumpTo end it at once. cell always reads
 * the ring that was touched last.
 */
package ru.mibevex.ft.adapters.ui.module.wheel;

final class WheelSpin {

    static final int STEPS = 30;
    static final float DURATION = 5f;
    static final float SERIES_STEP = 0.2f;

    private float outer = 1f;
    private float inner = 11f;
    private boolean onInner;
    private float from, to, elapsed;
    private boolean running;

    int cell() {
        return cellOf(this.onInner ? this.inner : this.outer, this.onInner);
    }

    boolean running() {
        return this.running;
    }

    void jumpTo(int cell) {
        this.onInner = cell >= 10;
        if (this.onInner) this.inner = cell;
        else this.outer = cell;
        this.running = false;
    }

    void start(int cell) {
        this.onInner = cell >= 10;
        this.from = this.onInner ? this.inner : this.outer;
        // STEPS is a multiple of both ring sizes, so the end value maps back to the target: inner
        // 12 gives 42, and 42 % 5 + 10 = 12.
        this.to = cell + STEPS;
        this.elapsed = 0f;
        this.running = true;
    }

    /** Продвигает спин; true ровно в кадр остановки. */
    boolean advance(float delta) {
        if (!this.running) return false;
        this.elapsed += delta;
        // t reaches 1 after DURATION seconds, and any overshoot is clamped so the marker ends
        // exactly on to.
        float t = Math.min(1f, this.elapsed / DURATION);
        this.set(this.from + (this.to - this.from) * ease(t));
        if (t < 1f) return false;
        this.set(this.to);
        this.running = false;
        return true;
    }

    /** Доводит спин до цели. */
    void finish() {
        if (!this.running) return;
        this.set(this.to);
        this.running = false;
    }

    private void set(float value) {
        int cell = cellOf(value, this.onInner);
        if (this.onInner) this.inner = cell;
        else this.outer = cell;
    }

    /** Внешний круг — ячейки 0..9, внутренний — 10..14. */
    static int cellOf(float value, boolean onInner) {
        int i = (int) value;
        if (i < 0) i = 0;
        return onInner ? i % 5 + 10 : i % 10;
    }

    static float ease(float t) {
        float inverse = 1f - t;
        // Quadratic ease-out, fast at first and slow at the end: t = 0.5 gives 0.75.
        return 1f - inverse * inverse;
    }
}
