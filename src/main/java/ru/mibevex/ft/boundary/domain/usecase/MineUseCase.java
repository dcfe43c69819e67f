package ru.mibevex.ft.boundary.domain.usecase;

import ru.mibevex.ft.domain.entity.MineResult;

/**
 * mine takes an index, and onResult delivers a MineResult.
 */
public interface MineUseCase {
    void open();

    void mine(int index);

    void onResult(MineResult result);
}
