package ru.mibevex.ft.boundary.domain.usecase;

import ru.mibevex.ft.domain.entity.DarkWorldStatus;

/** The dark-world status panel, refreshed every {@link #REFRESH_SECONDS} while shown. */
public interface DarkWorldStatusUseCase {

    void open();

    void close();

    void onStatus(DarkWorldStatus status);

    /** Accumulates {@code deltaSeconds} of shown time. */
    void tick(float deltaSeconds);

    /** Whether the panel is on screen. */
    boolean shown();

    /**
     * 30 seconds of shown time. For example, ticks of 0.5 s reach it after 60 calls.
     */
    float REFRESH_SECONDS = 30f;
}
