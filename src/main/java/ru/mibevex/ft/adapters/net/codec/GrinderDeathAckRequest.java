/*
 * Acknowledges the death screen under protocol 4707 with a body of one int, the constant
 * MODE_DEATH_SEEN. The request holds no per-instance state.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * Death-screen acknowledgement, protocol 4707: a single int field, always 0.
 */
public final class GrinderDeathAckRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 4707;
    private static final int MODE_DEATH_SEEN = 0;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        // This always writes 0, because the request has no other mode.
        out.writeInt(MODE_DEATH_SEEN);
    }
}
