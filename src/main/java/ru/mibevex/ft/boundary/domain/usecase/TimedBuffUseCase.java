package ru.mibevex.ft.boundary.domain.usecase;

import java.util.List;

import ru.mibevex.ft.domain.entity.TimedBuff;

public interface TimedBuffUseCase {
    /**
     * The three arrays are read in parallel, so their entries must line up by index.
     */
    void onBuffs(int[] buffIds, int[] values, int[] remainSec);

    /** Активный бафф по id. */
    TimedBuff active(int buffId);

    /** Все текущие баффы. */
    List<TimedBuff> buffs();

    long nowMs();
}
