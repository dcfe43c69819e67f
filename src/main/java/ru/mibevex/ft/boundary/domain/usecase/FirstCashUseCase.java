package ru.mibevex.ft.boundary.domain.usecase;

import ru.mibevex.ft.domain.entity.FirstCashScreen;
import ru.mibevex.ft.domain.entity.FirstCashState;

/** The first-top-up gift panel: open it and claim the gift. Server-held state. */
public interface FirstCashUseCase {

    void open();

    boolean claim();

    default boolean claim(FirstCashScreen screen) {
        // Claims only on the FIRST screen. The && short-circuits, so any other screen returns
        // false without calling claim().
        return screen == FirstCashScreen.FIRST && claim();
    }

    FirstCashState state();

    void onPlayerInfo(int red, int banned, int task, long maxCash);

    /** The hero's level changed. */
    void onHeroLevel(int level);
}
