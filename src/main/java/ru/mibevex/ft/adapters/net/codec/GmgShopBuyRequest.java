/*
 * Builds the 5312 purchase request, whose whole body is the constructor's shopItemId written as
 * one int.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** Opcode {@code 5312} — buy an item by {@code shopItemId}. */
public final class GmgShopBuyRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 5312;

    private final int shopItemId;

    public GmgShopBuyRequest(final int shopItemId) {
        this.shopItemId = shopItemId;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(final ByteWriter out) {
        // No quantity is sent; the body holds only the id.
        out.writeInt(shopItemId);
    }
}
