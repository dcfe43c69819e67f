/*
 * Outgoing request for protocol 1015 with an empty body: encode writes nothing, so only the
 * protocol id identifies it.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** Request a refresh of the Act 1 list (1015). */
public final class Act1RefreshRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 1015;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {}
}
