/*
 * Builds a lot-creation request under protocol 5403 from a bag slot, an item id and a start price,
 * with an optional quantity appended last.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** Запрос создания лота из предмета сумки. */
public final class AuctionCreateLotRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 5403;
    private final int bagIndex;
    private final int itemId;
    private final int startPrice;
    private final Integer quantity;

    public AuctionCreateLotRequest(int bagIndex, int itemId, int startPrice) {
        // The three-argument form passes a null quantity, so its body is exactly three ints, 12
        // bytes.
        this(bagIndex, itemId, startPrice, null);
    }

    public AuctionCreateLotRequest(int bagIndex, int itemId, int startPrice, Integer quantity) {
        this.bagIndex = bagIndex;
        this.itemId = itemId;
        this.startPrice = startPrice;
        this.quantity = quantity;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        out.writeInt(bagIndex);
        out.writeInt(itemId);
        out.writeInt(startPrice);
        // Quantity is the last field, so leaving it out only shortens the body from 16 to 12
        // bytes. The null check also keeps writeInt from unboxing a null Integer.
        if (quantity != null) {
            // Количество пишется только если оно задано.
            out.writeInt(quantity);
        }
    }
}
