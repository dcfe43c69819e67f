/*
 * Mission of an actor with its number, state code and progress entries. The progress list is kept
 * as passed, not copied, and progress() wraps it in a read-only view on each call.
 */
package ru.mibevex.ft.domain.entity;

import java.util.Collections;
import java.util.List;

/**
 * Задание актера на карте: номер, состояние и прогресс.
 */
public final class ActorMission {

    private final int missionId;
    /** {@code 1} - задание готово к сдаче. */
    private final int state;
    private final List<MissionProgress> progress;

    public ActorMission(int missionId, int state, List<MissionProgress> progress) {
        this.missionId = missionId;
        this.state = state;
        this.progress = progress;
    }

    public int missionId() {
        return missionId;
    }

    public int state() {
        return state;
    }

    public boolean ready() {
        // Only state 1 counts as ready; any other value does not.
        return state == 1;
    }

    public List<MissionProgress> progress() {
        return Collections.unmodifiableList(progress);
    }
}
