package ru.mibevex.ft.boundary.domain.usecase;

import java.util.List;

import ru.mibevex.ft.domain.entity.HeFuState;
import ru.mibevex.ft.domain.entity.HeFuTierState;

/**
 * onState passes msLeft, total and tiers separately, and state() returns them as a single
 * HeFuState.
 */
public interface HeFuUseCase {
    void open();

    void close();

    void onState(long msLeft, int total, List<HeFuTierState> tiers);

    HeFuState state();
}
