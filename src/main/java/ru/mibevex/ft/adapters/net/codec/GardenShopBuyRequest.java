/*
 * Encodes a garden shop purchase as one int product id with no other payload. The id is written
 * exactly as it was passed to the constructor.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

public final class GardenShopBuyRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 0xE31;

    private final int productId;

    public GardenShopBuyRequest(int productId) { this.productId = productId; }

    @Override public int protocolId() { return PROTOCOL_ID; }

    @Override public void encode(ByteWriter out) { out.writeInt(productId); }
}
