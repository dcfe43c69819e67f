/*
 * Encodes an exchange request as the map id followed by the request id string.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * Запрос обмена (код 5596).
 */
public final class BlueFlameExchangeRequest implements OutgoingRequest {

    private final int mapId;
    private final String requestId;

    public BlueFlameExchangeRequest(int mapId, String requestId) {
        this.mapId = mapId;
        this.requestId = requestId;
    }

    @Override
    public int protocolId() {
        return 5596;
    }

    @Override
    public void encode(ByteWriter payload) {
        // The map id goes first and the string second, while the reply carries status, then the
        // string, then the map id.
        payload.writeInt(mapId);
        payload.writeUTF(requestId);
    }
}
