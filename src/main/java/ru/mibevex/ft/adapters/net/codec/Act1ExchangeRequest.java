/*
 * Outgoing request for protocol 1019 that carries one int id, which encode writes as a single
 * int32 body.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** Act 1 exchange request (1019). */
public final class Act1ExchangeRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 1019;

    private final int id;

    public Act1ExchangeRequest(int id) {
        this.id = id;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        // The id is the whole body, and nothing else is written.
        out.writeInt(id);
    }
}
