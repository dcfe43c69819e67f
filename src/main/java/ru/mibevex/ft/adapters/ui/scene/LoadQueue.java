package ru.mibevex.ft.adapters.ui.scene;

import com.badlogic.gdx.Gdx;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;

/** Очередь загрузки карты: шаги с готовностью и результатами. */
final class LoadQueue {

    /** Сколько шаг ждёт свой файл, прежде чем выполниться как есть. */
    private static final float WAIT_LIMIT_SECONDS = 20f;

    /** Источник времени — подставной в тестах, настоящий в игре. */
    interface Clock {
        long millis();
    }

    /** Признак готовности файла, которого ждёт шаг. */
    interface Ready {
        boolean check();
    }

    /**
     * waited sums delta while the head step waits for its file in sequential mode. retry counts
     * down the seconds before a failed step may run again in limited mode.
     */
    private static final class Step {
        final Ready ready;
        final Runnable action;
        float waited;
        float retry;

        Step(Ready ready, Runnable action) {
            this.ready = ready;
            this.action = action;
        }
    }

    private final Deque<Step> steps = new ArrayDeque<>();
    private final Clock clock;

    private int done;
    private int total;
    private Runnable onDone;
    private float blockingLimit;
    private long started;
    private float elapsed;
    private boolean finished;

    LoadQueue(Clock clock) {
        this.clock = clock;
    }

    LoadQueue() {
        this(() -> System.nanoTime() / 1_000_000L);
    }

    /**
     * Включает режим ограниченного ожидания: очередь считается завершённой не позже seconds,
     * готовые шаги выполняются в любом порядке, упавшие повторяются через секунду.
     */
    void finishAfter(float seconds) {
        blockingLimit = seconds;
        started = clock.millis();
    }

    /** Шаг без ожидания — выполняется за кадр. */
    void add(Runnable step) {
        steps.add(new Step(null, step));
        total++;
    }

    /** Шаг, который ждёт свой файл. */
    void addAwaiting(Ready ready, Runnable step) {
        steps.add(new Step(ready, step));
        total++;
    }

    void onDone(Runnable action) {
        this.onDone = action;
    }

    void clear() {
        steps.clear();
        onDone = null;
        done = 0;
        total = 0;
        // Resetting blockingLimit to 0 returns the queue to sequential mode. started needs no
        // reset because finishAfter sets it again.
        blockingLimit = 0f;
        elapsed = 0f;
        finished = false;
    }

    boolean running() {
        return !finished && !steps.isEmpty();
    }

    int done() {
        return done;
    }

    int total() {
        return total;
    }

    /**
     * Sequential mode runs at most one step per call, always the head. A step waiting for its file
     * holds back all later steps until the file is ready or 20 s of summed delta pass.
     */
    void step(float delta) {
        if (blockingLimit > 0f) {
            stepWithinLimit(delta);
            return;
        }
        Step next = steps.peek();
        if (next == null) return;
        if (next.ready != null && !next.ready.check()) {
            next.waited += delta;
            if (next.waited < WAIT_LIMIT_SECONDS) return;
            // Файл так и не готов — выполняем шаг как есть, чтобы не зависнуть на лоадере.
            error("файл не приехал за " + (int) WAIT_LIMIT_SECONDS + " с — грузим карту как есть");
        }
        steps.poll();
        try {
            next.action.run();
        } catch (RuntimeException failure) {
            // Шаг загрузки падает уже после части работы — дочитаем очередь, а не оставим лоадер.
            error("шаг загрузки не выполнен: " + failure.getMessage());
        }
        // A failed step still counts as done, so done reaches total and finish still fires.
        done++;
        if (steps.isEmpty()) finish();
    }

    private void stepWithinLimit(float delta) {
        if (steps.isEmpty()) return;
        elapsed += Math.max(0f, delta);
        // Either clock ends the wait: summed delta or wall time since finishAfter. With a limit of
        // 3 s, finish happens at elapsed 3 or at 3000 ms. Steps keep running after finish, but
        // running() already returns false.
        if (!finished && (elapsed >= blockingLimit
                || clock.millis() - started >= Math.round(blockingLimit * 1000f))) {
            finish();
        }
        Step next = null;
        Iterator<Step> iterator = steps.iterator();
        while (iterator.hasNext()) {
            Step candidate = iterator.next();
            // Every step's retry counts down on each call, even when another step is chosen. The
            // first ready step with zero retry is taken, so queue order is not kept.
            candidate.retry = Math.max(0f, candidate.retry - Math.max(0f, delta));
            boolean ready = candidate.ready == null || candidate.ready.check();
            if (next == null && ready && candidate.retry == 0f) next = candidate;
        }
        if (next == null) return;
        steps.remove(next);
        try {
            next.action.run();
        } catch (RuntimeException failure) {
            error("шаг загрузки не выполнен: " + failure.getMessage());
            // The failed step goes back to the tail without counting toward done. It becomes
            // eligible again after 1 s of delta.
            next.retry = 1f;
            steps.addLast(next);
            return;
        }
        done++;
        if (steps.isEmpty()) finish();
    }

    private void finish() {
        // onDone is cleared before it runs, so it fires once even if the action reaches finish
        // again.
        if (finished) return;
        finished = true;
        if (onDone != null) {
            Runnable action = onDone;
            onDone = null;
            action.run();
        }
    }

    private static void error(String message) {
        if (Gdx.app != null) Gdx.app.error("load", message);
    }
}
