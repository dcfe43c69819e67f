package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/**
 * Состояние здания гильдии: код состояния и время.
 */
public final class GuildHallStateMessage implements IncomingMessage {

    /** Код состояния здания. */
    public int state;

    /**
     * Raw int from the 1512 body, read second, after state.
     */
    public int time;
}
