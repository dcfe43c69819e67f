package ru.mibevex.ft.boundary.domain.usecase;

import ru.mibevex.ft.domain.entity.DragonState;

/** The dragon panel: open it, start, answer. */
public interface DragonUseCase {

    DragonState state();

    /** Milliseconds of the remaining cooldown. */
    long remainingMillis();

    void open();

    boolean start(int acceptLevel);

    boolean answer(int choice);

    /** @return {@code true} when the request was sent. */
    boolean clearCooldown(int peach, int gold);

    /**
     * The cooldown arrives in seconds, while remainingMillis() reports milliseconds, so 5 s is
     * 5,000 ms.
     */
    void onInfo(int level, int gold, int peach, int choice, int remainSeconds);
}
