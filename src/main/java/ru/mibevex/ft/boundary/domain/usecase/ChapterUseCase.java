package ru.mibevex.ft.boundary.domain.usecase;

import java.util.List;

import ru.mibevex.ft.domain.entity.ChapterPoint;

/**
 * The chapter state: its points, the cleared progress and the current target.
 */
public interface ChapterUseCase {

    /** The points of the current chapter. */
    List<ChapterPoint> points();

    /** Index of the highest cleared point. */
    int cleared();

    boolean open();

    boolean visible(int instanceId);

    /**
     * Defaults to visible(instanceId). Override only where unlocked should differ from visible.
     */
    default boolean unlocked(int instanceId) {
        return visible(instanceId);
    }

    void target(int instanceId);

    void onGateReached(int gateIndex);

    void leave();

    void enterAt(int instanceId);

    void onChapterEntered(int enteredChapter);

    void onProgress(int maxInstanceId, int currentInstanceId);
}
