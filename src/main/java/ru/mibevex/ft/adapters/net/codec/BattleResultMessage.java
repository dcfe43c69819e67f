package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;
import ru.mibevex.ft.domain.entity.BattleLog;

/** Запись боя, полученная от сервера. */
public final class BattleResultMessage implements IncomingMessage {

    /** {@code null}, если запись не полная. */
    public BattleLog log;
}
