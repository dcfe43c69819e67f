package ru.mibevex.ft.domain.entity;

/**
 * Действие аватара со списком кадров.
 *
 * <p>{@code frameTime} — длительность кадра в мс, {@code frameCount} — сколько кадров. {@code fps}
 * (> 0) — явная частота кадров, имеющая приоритет ({@link #durationSeconds()});
 * {@code 0} — длительность из {@code frameTime × frameCount} (мс).
 *
 * <p>{@code path} — путь к ресурсам действия. Пусто — действия нет.
 */
public final class AvatarAction {

    /**
     * NONE has an empty path, so present() is false. Its zero frame count makes durationSeconds()
     * 0.
     */
    public static final AvatarAction NONE = new AvatarAction("", 0, 0, false);

    private final String path;
    private final int frameTime;
    private final int frameCount;
    private final boolean built;
    private final float fps;

    public AvatarAction(String path, int frameTime, int frameCount, boolean built) {
        this(path, frameTime, frameCount, built, 0f);
    }

    public AvatarAction(String path, int frameTime, int frameCount, boolean built, float fps) {
        this.fps = fps;
        // A null path becomes empty, so path() never returns null and present() needs no null
        // check.
        this.path = path == null ? "" : path;
        this.frameTime = frameTime;
        this.frameCount = frameCount;
        this.built = built;
    }

    public String path() {
        return path;
    }

    public int frameTime() {
        return frameTime;
    }

    public int frameCount() {
        return frameCount;
    }

    /** Задан ли путь к действию. */
    public boolean present() {
        return !path.isEmpty();
    }

    /** Явная частота кадров; {@code 0} — режим {@code frameTime × frameCount}. */
    public float fps() {
        return fps;
    }

    public boolean built() {
        return built;
    }

    /**
     * Длина одного прохода в секундах: при {@code fps > 0} — {@code frameCount / fps}, иначе
     * {@code frameTime × frameCount} мс.
     */
    public float durationSeconds() {
        // For example, fps 12 with 24 frames gives 2.0 s, and fps 0 with frameTime 100 ms and 24
        // frames gives 2.4 s. A negative fps also takes the millisecond branch.
        return fps > 0 ? frameCount / fps : (frameCount * frameTime) / 1000f;
    }
}
