package ru.mibevex.ft.boundary.domain.usecase;

import ru.mibevex.ft.domain.entity.DailySignState;

/** The daily sign-in reward panel: open it and claim today's reward. Server-held state. */
public interface DailySignUseCase {

    void open();

    /**
     * Returns nothing. The outcome shows up in state() after onState.
     */
    void claim();

    DailySignState state();

    void onState(DailySignState state);
}
