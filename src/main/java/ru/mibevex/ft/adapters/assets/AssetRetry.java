package ru.mibevex.ft.adapters.assets;

import java.util.HashMap;
import java.util.Map;

/**
 * Повторные попытки загрузки активов с растущей задержкой.
 *
 * <p>Задержка растёт по степеням двойки и упирается в {@link #MAX_DELAY_MILLIS}.
 */
public final class AssetRetry {

    private static final long FIRST_DELAY_MILLIS = 1000L;

    private static final long MAX_DELAY_MILLIS = 30_000L;

    private final Map<String, Attempt> attempts = new HashMap<>();

    /**
     * Попытку пора начать.
     *
     * <p>True, когда по файлу идёт новый старт: задержка вышла и попытка не идёт. Одновременный
     * второй старт по тому же файлу не начнётся.
     *
     * @param file  относительный путь файла
     * @param clock текущее время в миллисекундах
     * @return true, если запускать можно
     */
    public boolean begin(String file, long clock) {
        Attempt attempt = attempts.get(file);
        if (attempt == null) {
            attempt = new Attempt();
            attempts.put(file, attempt);
        }
        // A running attempt refuses a second start, and a failed one waits until next. A new
        // record has next 0, so its first begin starts whenever clock is zero or more.
        if (attempt.running || clock < attempt.next) {
            return false;
        }
        attempt.running = true;
        return true;
    }

    /** Попытка провалилась — отодвигает следующую и поднимает задержку. */
    public void failed(String file, long clock) {
        // A file that was never begun, has succeeded or was cleared is ignored here, and no record
        // is created for it.
        Attempt attempt = attempts.get(file);
        if (attempt == null) {
            return;
        }
        attempt.running = false;
        // The wait uses the delay from before doubling. Successive failures wait 1 s, 2 s, 4 s, 8
        // s and 16 s, then 30 s each time, because 32 s is capped.
        attempt.next = clock + attempt.delay;
        attempt.delay = Math.min(MAX_DELAY_MILLIS, attempt.delay * 2);
    }

    /** True, когда по файлу есть запись и попытка сейчас не идёт. */
    public boolean failed(String file) {
        Attempt attempt = attempts.get(file);
        // A file that was never begun gives false. Only a file begun and then failed gives true.
        return attempt != null && !attempt.running;
    }

    /** Файл загружен — история не нужна больше. */
    public void succeeded(String file) {
        // Dropping the record means a later load of the same file starts again from a one-second
        // delay.
        attempts.remove(file);
    }

    /** Забыть всё. */
    public void clear() {
        attempts.clear();
    }

    private static final class Attempt {
        /** Раньше этого момента попытку не поднимать. */
        long next;

        long delay = FIRST_DELAY_MILLIS;

        /** Попытка сейчас идёт — повторно запускать нельзя. */
        boolean running;
    }
}
