/*
 * Encodes the protocol 530 catalog request as a single int version; ShopCatalogDecoder reads the
 * reply under the same id.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** protocolId 530 (c2s): запрос каталога магазина по версии. */
public final class ShopCatalogRequest implements OutgoingRequest {
    public static final int PROTOCOL_ID = 530;

    private final int version;

    public ShopCatalogRequest(int version) { this.version = version; }

    @Override public int protocolId() { return PROTOCOL_ID; }
    @Override public void encode(ByteWriter out) { out.writeInt(version); }
}
