package ru.mibevex.ft.boundary.domain.usecase;

import ru.mibevex.ft.domain.entity.PlayerStats;
import ru.mibevex.ft.domain.entity.ProtectBoard;
import ru.mibevex.ft.domain.entity.ProtectState;
import ru.mibevex.ft.domain.service.ProtectPlan;

public interface ProtectUseCase {
    /**
     * check and start both return a ProtectPlan.StartStep for the same level, so a caller can see
     * the step before starting.
     */
    ProtectPlan.StartStep check(int level);

    ProtectBoard board(int level);

    boolean canAffordFinish();

    void open();

    void close();

    void fightClosed();

    void battleClosed();

    void onInfo(ProtectState state);

    /** Деньги персонажа — нужны для предварительной проверки. */
    void onPlayerStats(PlayerStats stats);

    ProtectPlan.StartStep start(int level);

    boolean finishFight();

    boolean shown();

    ProtectState state();
}
