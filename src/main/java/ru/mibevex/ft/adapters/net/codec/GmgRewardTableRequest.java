package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** Opcode {@code 5315} — ask the reward table. The request body is empty. */
public final class GmgRewardTableRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 5315;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    /**
     * Nothing is written. The 5315 opcode alone requests the whole table.
     */
    @Override
    public void encode(final ByteWriter out) {
        // empty body
    }
}
