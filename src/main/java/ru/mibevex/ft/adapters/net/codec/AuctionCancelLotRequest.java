/*
 * Cancel request under protocol 5407 whose whole body is the lot id, written as one eight-byte
 * long.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** Запрос снятия лота. */
public final class AuctionCancelLotRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 5407;
    private final long lotId;

    public AuctionCancelLotRequest(long lotId) {
        this.lotId = lotId;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        out.writeLong(lotId);
    }
}
