package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** Requests joining the test map; same wire shape as {@link MapJoinRequest}. */
public final class MapTestJoinRequest implements OutgoingRequest {
    public static final int PROTOCOL_ID = 0x0139;

    private final int mapId;

    public MapTestJoinRequest(int mapId) {
        this.mapId = mapId;
    }

    @Override public int protocolId() { return PROTOCOL_ID; }

    @Override
    public void encode(ByteWriter out) {
        // Kept identical to MapJoinRequest.encode; only the protocol id tells the two requests
        // apart.
        out.writeInt(mapId);
    }
}
