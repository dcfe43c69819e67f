/*
 * Builds the client-to-server dragon entry request 3801, whose payload is only the mode integer
 * passed to the constructor.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** C→S 3801 — вход к дракону. payload = int mode. */
public final class DragonEnterRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 3801;

    /**
     * Sent unchanged in encode; no range check is made on the mode here.
     */
    private final int mode;

    public DragonEnterRequest(int mode) {
        this.mode = mode;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        out.writeInt(mode);
    }
}
