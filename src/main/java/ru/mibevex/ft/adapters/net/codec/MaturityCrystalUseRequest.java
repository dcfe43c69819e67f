/*
 * Builds the protocol 5604 request that uses a crystal at an inventory position on a target
 * location. It shares its protocol id with MaturityCrystalUseDecoder.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;
import ru.mibevex.ft.domain.entity.LocationKey;

public final class MaturityCrystalUseRequest implements OutgoingRequest {
    private final String requestId;
    private final int position;
    private final LocationKey target;

    public MaturityCrystalUseRequest(String requestId, int position, LocationKey target) {
        this.requestId = requestId;
        this.position = position;
        this.target = target;
    }

    @Override
    public int protocolId() {
        return 5_604;
    }

    @Override
    public void encode(ByteWriter out) {
        // The order is request id, position int, then the target's serverId and id as two UTF
        // strings.
        out.writeUTF(requestId);
        out.writeInt(position);
        // target is dereferenced here, so a null target throws NullPointerException during
        // encoding rather than at construction.
        out.writeUTF(target.serverId);
        out.writeUTF(target.id);
    }
}
