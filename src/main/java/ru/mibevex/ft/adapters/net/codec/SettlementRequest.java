/*
 * Encodes a protocol 5560 settlement request with the map id as a single int;
 * SettlementResultDecoder reuses this constant for the reply.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** Settlement request by map id. */
public final class SettlementRequest implements OutgoingRequest {
    public static final int PROTOCOL_ID = 5560;

    private final int mapId;

    public SettlementRequest(int mapId) { this.mapId = mapId; }
    @Override public int protocolId() { return PROTOCOL_ID; }
    @Override public void encode(ByteWriter out) { out.writeInt(mapId); }
}
