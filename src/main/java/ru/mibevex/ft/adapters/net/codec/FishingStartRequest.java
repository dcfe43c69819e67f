/*
 * Request 5571 whose whole body is one UTF spot id.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

public final class FishingStartRequest implements OutgoingRequest {
    private final String spotId;

    public FishingStartRequest(String spotId) {
        this.spotId = spotId;
    }

    @Override public int protocolId() { return 5571; }

    @Override
    public void encode(ByteWriter out) {
        // This single string is the entire body.
        out.writeUTF(spotId);
    }
}
