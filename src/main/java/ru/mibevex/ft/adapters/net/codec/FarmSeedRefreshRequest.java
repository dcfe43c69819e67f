/*
 * Encodes request 3105 to open or refresh the available farm seeds; the payload is the single type
 * integer.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** C→S 3105 — открыть/обновить доступные семена фермы. payload = int type. */
public final class FarmSeedRefreshRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 3105;

    private final int type;

    public FarmSeedRefreshRequest(int type) {
        this.type = type;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        // This is the only field written, and the type is not validated here.
        out.writeInt(type);
    }
}
