package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * Outgoing request for Guild 5597 with an empty payload.
 */
public final class GuildReputationRequest implements OutgoingRequest {

    /**
     * GuildReputationDecoder registers this same id to read the reply.
     */
    public static final int PROTOCOL_ID = 5597;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        // empty payload
    }
}
