package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** Opcode {@code 5310} — ask the list of our teams and the total team power. The request body is empty. */
public final class GmgTeamsRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 5310;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    /**
     * Nothing is written. The 5310 opcode alone asks for our teams and the total power.
     */
    @Override
    public void encode(final ByteWriter out) {
        // empty body
    }
}
