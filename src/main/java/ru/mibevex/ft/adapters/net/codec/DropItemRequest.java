/*
 * Encodes request 505 to drop an item as three integers (position, item id and count) followed by
 * a single type byte, so the payload has a fixed size for every request.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** C→S 505 — выбросить предмет. payload = (int position, int itemId, int num, byte type). */
public final class DropItemRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 505;
    /** type=0 — сумка (bag). */
    public static final int TYPE_BAG = 0;

    private final int position;
    private final int itemId;
    private final int num;
    /**
     * Held as an int but encoded through writeByte, so it goes out as the last byte after the
     * three integers; TYPE_BAG (0) selects the bag.
     */
    private final int type;

    public DropItemRequest(int position, int itemId, int num, int type) {
        this.position = position;
        this.itemId = itemId;
        this.num = num;
        this.type = type;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        out.writeInt(position);
        out.writeInt(itemId);
        out.writeInt(num);
        out.writeByte(type);
    }
}
