/*
 * Shop purchase request under protocol 5405: the slot id as an int, then the category as a single
 * byte, five bytes in all.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** Запрос покупки предмета из магазина. */
public final class AuctionShopBuyRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 5405;
    private final int slotId;
    private final int category;

    public AuctionShopBuyRequest(int slotId, int category) {
        this.slotId = slotId;
        this.category = category;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        out.writeInt(slotId);
        // The category uses the same one-byte form as the page request in AuctionShopListRequest.
        out.writeByte(category);
    }
}
