package ru.mibevex.ft.boundary.domain.usecase;

import java.util.Map;

/**
 * onSnapshot takes the state as a raw int, while state() reports it as State.
 */
public interface GuildReputationUseCase {
    enum State { UNKNOWN, LOADING, READY, NO_GUILD, FAILED }

    State state();

    Map<Integer, Integer> points();

    void onSnapshot(int state, String guildId, Map<Integer, Integer> points);

    void request();
}
