package ru.mibevex.ft.boundary.domain.usecase;

import ru.mibevex.ft.domain.entity.MineResult;

/**
 * mine takes a mode, and onResult delivers a MineResult.
 */
public interface MineUseCase {
    void open();

    void mine(int mode);

    void onResult(MineResult result);
}
