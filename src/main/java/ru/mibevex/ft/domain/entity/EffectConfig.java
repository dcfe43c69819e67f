/*
 * Immutable effect settings: id, resource path, frame time, frame count and src. Values are stored
 * without checks, so path may be null.
 */
package ru.mibevex.ft.domain.entity;

/** Настройка эффекта: id, путь, время кадра, число кадров и {@code src} (0 по умолчанию). */
public final class EffectConfig {

    private final int id;
    private final String path;
    private final int frameTime;
    private final int frameCount;
    private final int src;

    /**
     * The same as the five-argument constructor with src set to 0.
     */
    public EffectConfig(int id, String path, int frameTime, int frameCount) {
        this(id, path, frameTime, frameCount, 0);
    }

    public EffectConfig(int id, String path, int frameTime, int frameCount, int src) {
        this.id = id;
        this.path = path;
        this.frameTime = frameTime;
        this.frameCount = frameCount;
        this.src = src;
    }

    public int id() { return id; }

    public String path() { return path; }

    public int frameTime() { return frameTime; }

    public int frameCount() { return frameCount; }

    public int src() { return src; }
}
