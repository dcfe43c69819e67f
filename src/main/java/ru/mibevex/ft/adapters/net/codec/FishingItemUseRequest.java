/*
 * Request 5573 whose encode writes a UTF requestId followed by position, itemId and num as 4-byte
 * ints. FishingItemUseDecoder reads the same id in the incoming direction.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * C2S 5573: request id, position, item id and count.
 */
public final class FishingItemUseRequest implements OutgoingRequest {
    private final String requestId;
    private final int position;
    private final int itemId;
    private final int num;

    public FishingItemUseRequest(String requestId, int position, int itemId, int num) {
        this.requestId = requestId;
        this.position = position;
        this.itemId = itemId;
        this.num = num;
    }

    /**
     * The id is returned inline rather than through a PROTOCOL_ID constant.
     */
    @Override public int protocolId() { return 5573; }

    @Override
    public void encode(ByteWriter out) {
        // The string is written first, so its encoded size decides where the three ints begin.
        out.writeUTF(requestId);
        out.writeInt(position);
        out.writeInt(itemId);
        out.writeInt(num);
    }
}
