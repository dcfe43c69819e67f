/*
 * Outgoing request for protocol 1017 with an empty body: encode writes nothing, so only the
 * protocol id identifies it.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** Request an Act 1 blitz (1017). */
public final class Act1BlitzRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 1017;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {}
}
