package ru.mibevex.ft.boundary.domain.usecase;

import ru.mibevex.ft.domain.entity.BeerFestSpin;
import ru.mibevex.ft.domain.entity.BeerFestState;

/** The beer festival: open the slot panel, then spin. Server-held state. */
public interface BeerFestUseCase {

    /**
     * Modes for spin(int). As interface constants they are inlined into callers.
     */
    int MODE_ONE = 0;
    int MODE_TEN = 1;

    void open();

    boolean spin(int mode);

    BeerFestState state();

    boolean canSpin();

    boolean awaiting();

    BeerFestSpin lastSpin();

    void onState(BeerFestState state);

    void onSpin(BeerFestSpin result);

    void reelStopped();

    void close();
}
