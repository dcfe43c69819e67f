/*
 * Outgoing request for protocol 1014 with an empty body; Act1StateDecoder declares the same id
 * 1014 for the incoming direction.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** Request the Act 1 state (1014). */
public final class Act1InfoRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 1014;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {}
}
