/*
 * Builds the outgoing protocol 1505 request. Its encode writes no bytes, so only the protocol id
 * reaches the wire.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * Outgoing 1505 request. Carries no payload.
 */
public final class GuildOutRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 1505;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        // empty payload
    }
}
