/*
 * Encodes a caravan request on protocol 5613, the id CaravanDecoder also reads. The body is a
 * one-byte mode, a UTF request id, then departure and destination as ints. All four values come
 * unchanged from the constructor and are written in that order without checks.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** Caravan requests, protocol 5613. */
public final class CaravanRequest implements OutgoingRequest {
    private final int mode;
    private final String requestId;
    private final int departure;
    private final int destination;

    public CaravanRequest(int mode, String requestId, int departure, int destination) {
        this.mode = mode;
        this.requestId = requestId;
        this.departure = departure;
        this.destination = destination;
    }

    @Override public int protocolId() { return 5613; }

    @Override public void encode(ByteWriter out) {
        out.writeByte(mode);
        out.writeUTF(requestId);
        out.writeInt(departure);
        out.writeInt(destination);
    }
}
