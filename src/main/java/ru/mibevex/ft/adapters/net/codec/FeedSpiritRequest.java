/*
 * Request 1912 with two fields set once in the constructor and written by encode as an 8-byte
 * body.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * Кормит фамильяра: {@code 1912}, идентификатор и позиция двумя {@code int}.
 */
public final class FeedSpiritRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 1912;

    private final int spiritId;
    private final int position;

    public FeedSpiritRequest(int spiritId, int position) {
        this.spiritId = spiritId;
        this.position = position;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        // The order is fixed: spiritId is written before position, each as a 4-byte int; swapping
        // these lines would swap their meaning on the wire.
        out.writeInt(spiritId);
        out.writeInt(position);
    }
}
