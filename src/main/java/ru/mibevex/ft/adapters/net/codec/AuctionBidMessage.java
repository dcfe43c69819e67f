package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;
import ru.mibevex.ft.domain.entity.AuctionLot;

/**
 * Состояние лота после ставки.
 *
 * @see AuctionBidRequest #5401
 * @see AuctionBidDecoder #5401
 */
public final class AuctionBidMessage implements IncomingMessage {
    /**
     * Null until decoding. After decode it is always set.
     */
    public AuctionLot lot;
}
