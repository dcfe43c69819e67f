package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** Opcode {@code 5301} — ask the server for the GMG info. The request body is empty. */
public final class GmgInfoRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 5301;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    /**
     * Writes nothing. The 5301 opcode alone asks for the info, so the body length is zero.
     */
    @Override
    public void encode(final ByteWriter out) {
        // empty body
    }
}
