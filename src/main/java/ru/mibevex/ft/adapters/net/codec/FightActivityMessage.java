package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/** S2C 3605: ранг и состояние подарков. */
public final class FightActivityMessage implements IncomingMessage {

    /** Текущий ранг. */
    public int rank;

    /** Дедлайн подарка. */
    public long deadline;

    /** Готовность главного подарка. */
    public int mainReady;

    /** Флаг доступности подарка. */
    public int canClaim;
}
