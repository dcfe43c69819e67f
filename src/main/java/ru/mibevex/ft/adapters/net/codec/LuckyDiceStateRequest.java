package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** Запрос текущего состояния Lucky Dice, ответ приходит в S2C 5627. */
public final class LuckyDiceStateRequest implements OutgoingRequest {
    /**
     * Reuses 5627, the id of the state reply, and sends an empty body.
     */
    @Override public int protocolId() { return LuckyDiceStateDecoder.PROTOCOL_ID; }
    @Override public void encode(ByteWriter out) { }
}
