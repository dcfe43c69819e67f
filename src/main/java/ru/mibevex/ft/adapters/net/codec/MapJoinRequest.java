/*
 * Builds the outgoing request with protocol id 0x0130 that carries one map id.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

public final class MapJoinRequest implements OutgoingRequest {
    public static final int PROTOCOL_ID = 0x0130;

    private final int mapId;

    public MapJoinRequest(int mapId) {
        this.mapId = mapId;
    }

    @Override public int protocolId() { return PROTOCOL_ID; }

    @Override
    public void encode(ByteWriter out) {
        // The whole body is the map id as a four-byte int.
        out.writeInt(mapId);
    }
}
