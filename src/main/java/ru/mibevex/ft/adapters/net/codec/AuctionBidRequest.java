/*
 * Bid request under protocol 5401 that sends the lot id as a long, then the expected price and the
 * increment as ints, in that order, 16 bytes in all.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * Запрос ставки на лот с ожидаемой ценой и шагом.
 */
public final class AuctionBidRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 5401;
    private final long lotId;
    private final int expectedPrice;
    private final int increment;

    public AuctionBidRequest(long lotId, int expectedPrice, int increment) {
        this.lotId = lotId;
        this.expectedPrice = expectedPrice;
        this.increment = increment;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        // The reply is decoded by AuctionBidDecoder, which reports the same protocol id, 5401.
        out.writeLong(lotId);
        out.writeInt(expectedPrice);
        out.writeInt(increment);
    }
}
