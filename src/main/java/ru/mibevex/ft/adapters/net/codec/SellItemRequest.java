/*
 * Encodes a protocol 508 sale as three ints, position, item id and count, for a fixed 12-byte
 * body.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** Продажа предмета. */
public final class SellItemRequest implements OutgoingRequest {
    public static final int PROTOCOL_ID = 508;

    private final int position;
    private final int itemId;
    private final int num;

    /**
     * No values are checked here; negative or zero position, item id or count are written as
     * given.
     */
    public SellItemRequest(int position, int itemId, int num) {
        this.position = position;
        this.itemId = itemId;
        this.num = num;
    }

    @Override public int protocolId() { return PROTOCOL_ID; }

    @Override public void encode(ByteWriter out) {
        out.writeInt(position);
        out.writeInt(itemId);
        out.writeInt(num);
    }
}
