package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * Outgoing 3612: the state request, an empty payload.
 */
public final class HeFuRequest implements OutgoingRequest {

    /**
     * HeFuStateDecoder registers 3612 too and reads the reply to this empty request.
     */
    public static final int PROTOCOL_ID = 3612;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        // empty payload
    }
}
