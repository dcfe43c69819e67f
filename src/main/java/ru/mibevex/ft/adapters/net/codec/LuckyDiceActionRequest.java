/*
 * Encodes a Lucky Dice action as protocol 5628. It carries the state revision the caller expects,
 * which is sent after the action and its value.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** Действие Lucky Dice с ожидаемой ревизией состояния. */
public final class LuckyDiceActionRequest implements OutgoingRequest {
    public static final int PROTOCOL_ID = 5628;
    private final int action;
    private final int value;
    private final int expectedRevision;

    public LuckyDiceActionRequest(int action, int value, int expectedRevision) {
        this.action = action; this.value = value; this.expectedRevision = expectedRevision;
    }
    @Override public int protocolId() { return PROTOCOL_ID; }
    @Override public void encode(ByteWriter out) {
        // The order is fixed: action as a byte, value as a byte, then the revision as an int.
        out.writeByte(action).writeByte(value).writeInt(expectedRevision);
    }
}
