/*
 * Builds C2S 503, which uses an item from a slot, encoded as three ints in the order position,
 * itemId, num.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** Использование предмета по слоту: C2S 503 {@code position:int | itemId:int | num:int}. */
public final class UseItemRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 503;

    private final int position;
    private final int itemId;
    private final int num;

    /**
     * All three values are stored as given; nothing here checks num's sign or that position and
     * itemId match.
     */
    public UseItemRequest(int position, int itemId, int num) {
        this.position = position;
        this.itemId = itemId;
        this.num = num;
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
    }
}
