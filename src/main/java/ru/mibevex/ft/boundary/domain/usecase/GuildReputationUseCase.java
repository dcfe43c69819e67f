package ru.mibevex.ft.boundary.domain.usecase;

import java.util.Map;

/**
 * onSnapshot takes the error as a raw int, while state() reports the outcome as State.
 */
public interface GuildReputationUseCase {
    enum State { UNKNOWN, LOADING, READY, NO_GUILD, FAILED }

    State state();

    Map<Integer, Integer> points();

    void onSnapshot(int error, String responseGuildId, Map<Integer, Integer> rows);

    void request();
}
