/*
 * Encodes a protocol 5590 request as mapId, followed by the int 1 only when reputationPricing is
 * true, so the payload is 4 or 8 bytes. The one-argument constructor passes false.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** Запрос прайс-листа карты; признак репутационной цены пишется, только если он задан. */
public final class NamaiCatalogRequest implements OutgoingRequest {
    private final int mapId;
    private final boolean reputationPricing;

    public NamaiCatalogRequest(int mapId) {
        this(mapId, false);
    }

    public NamaiCatalogRequest(int mapId, boolean reputationPricing) {
        this.mapId = mapId;
        this.reputationPricing = reputationPricing;
    }

    @Override
    public int protocolId() {
        return 5590;
    }

    @Override
    public void encode(ByteWriter out) {
        out.writeInt(mapId);
        // The payload length alone carries the flag; false writes nothing instead of a zero.
        if (reputationPricing) {
            out.writeInt(1);
        }
    }
}
