/*
 * Builds the outgoing request with protocol id 0x0141 that carries a mode and a count of times.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

public final class MineCrystalRequest implements OutgoingRequest {
    public static final int PROTOCOL_ID = 0x0141;

    private final int mode;
    private final int times;

    public MineCrystalRequest(int mode, int times) {
        this.mode = mode;
        this.times = times;
    }

    @Override public int protocolId() { return PROTOCOL_ID; }

    @Override
    public void encode(ByteWriter out) {
        // The mode and then the count of times are each written as four-byte ints, and nothing
        // else follows.
        out.writeInt(mode);
        out.writeInt(times);
    }
}
