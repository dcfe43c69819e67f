/*
 * Outgoing 1905 request whose body is three ints in the order mode, fromId, toId. MODE_PAIR and
 * MODE_ALL name 0 and 1. The constructor does no checking, so both ids are sent exactly as given
 * whatever the mode.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** Запрос 1905: соединение рун — mode, fromId, toId. */
public final class StarKeyCombineRequest implements OutgoingRequest {
    public static final int PROTOCOL_ID = 1905;

    public static final int MODE_PAIR = 0;
    public static final int MODE_ALL = 1;

    private final int mode;
    private final int fromId;
    private final int toId;

    public StarKeyCombineRequest(int mode, int fromId, int toId) {
        this.mode = mode;
        this.fromId = fromId;
        this.toId = toId;
    }

    @Override public int protocolId() { return PROTOCOL_ID; }

    @Override
    public void encode(ByteWriter out) {
        out.writeInt(mode);
        out.writeInt(fromId);
        out.writeInt(toId);
    }
}
