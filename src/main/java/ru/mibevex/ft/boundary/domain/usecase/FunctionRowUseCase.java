package ru.mibevex.ft.boundary.domain.usecase;

import java.util.List;

import ru.mibevex.ft.domain.entity.FunctionCell;

/** The quick-button row: which cells are visible, whether wages are due, and the two claims. */
public interface FunctionRowUseCase {

    List<FunctionCell> cells();

    boolean wagesDue();

    boolean claimWages();

    /** The arena reward place. */
    int arenaRewardPlace();

    /**
     * Both claims return a boolean, unlike the void requests elsewhere in this interface.
     */
    boolean claimArenaReward();
}
