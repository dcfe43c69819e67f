/*
 * Wraps one decoded LuckyDiceState so it can travel as an incoming message.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;
import ru.mibevex.ft.domain.entity.LuckyDiceState;

public final class LuckyDiceStateMessage implements IncomingMessage {
    private final LuckyDiceState state;

    public LuckyDiceStateMessage(LuckyDiceState state) { this.state = state; }

    public LuckyDiceState state() { return state; }
}
