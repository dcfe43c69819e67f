package ru.mibevex.ft.boundary.domain.usecase;

import ru.mibevex.ft.domain.entity.DragonState;

/** The dragon panel: open it, start, answer. */
public interface DragonUseCase {

    DragonState state();

    /** Milliseconds of the remaining cooldown. */
    long remainingMillis();

    void open();

    boolean start(int maxRounds);

    boolean answer(int choice);

    /** @return {@code true} when the request was sent. */
    boolean clearCooldown(int gold, int cost);

    /**
     * The cooldown arrives in milliseconds, the unit remainingMillis() reports.
     */
    void onInfo(int maxAnsweredQuestion, int cdTime, int currentQuestion, int state, int clickedOption);
}
