/*
 * Outgoing request for protocol 1018 that carries one list index, written as a single int32.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** Request an Act 1 list entry by index (1018). */
public final class Act1ViewRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 1018;

    private final int index;

    public Act1ViewRequest(int index) {
        this.index = index;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        // The index is sent as given, with no range check against the Act 1 list.
        out.writeInt(index);
    }
}
