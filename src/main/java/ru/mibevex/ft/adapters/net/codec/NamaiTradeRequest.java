/*
 * Encodes a protocol 5591 trade. mapId, offerId and batches go out as ints, then the request id as
 * UTF, then expectedBenefit as an int only when it is nonzero. The four-argument constructor
 * passes 0, so its payload has no benefit field.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** Заявка на обмен по строке каталога; ожидаемая выгода пишется, только если она задана. */
public final class NamaiTradeRequest implements OutgoingRequest {
    private final int mapId;
    private final int offerId;
    private final int batches;
    private final String requestId;
    private final int expectedBenefit;

    public NamaiTradeRequest(int mapId, int offerId, int batches, String requestId) {
        this(mapId, offerId, batches, requestId, 0);
    }

    public NamaiTradeRequest(int mapId, int offerId, int batches, String requestId, int expectedBenefit) {
        this.mapId = mapId;
        this.offerId = offerId;
        this.batches = batches;
        this.requestId = requestId;
        this.expectedBenefit = expectedBenefit;
    }

    @Override
    public int protocolId() {
        return 5591;
    }

    @Override
    public void encode(ByteWriter out) {
        out.writeInt(mapId);
        out.writeInt(offerId);
        out.writeInt(batches);
        out.writeUTF(requestId);
        // Zero and absence look the same on the wire, so an explicit benefit of 0 cannot be sent.
        if (expectedBenefit != 0) out.writeInt(expectedBenefit);
    }
}
