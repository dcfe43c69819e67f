package ru.mibevex.ft.boundary.domain.usecase;

import java.util.Map;

import ru.mibevex.ft.domain.entity.FameRankState;

/** The fame level-up panel: read the next grade and rise to it. */
public interface FameUseCase {

    /**
     * Pushes the fame values in. state() is the read side.
     */
    void onFame(int fame, int fameId, int rank, int wolfPoint, boolean canLevelUp, Map<Integer, Integer> missions);

    FameRankState state();

    /** Asks to rise. */
    void upLevel();
}
