/*
 * Requests map access with an empty body, under the same protocol id that GlobalMapAccessDecoder
 * reads.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

public final class GlobalMapAccessRequest implements OutgoingRequest {
    public static final int PROTOCOL_ID = 0x159A;

    @Override
    public int protocolId() { return PROTOCOL_ID; }

    @Override
    public void encode(ByteWriter out) { }
}
