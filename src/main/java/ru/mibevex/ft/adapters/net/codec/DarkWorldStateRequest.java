/*
 * Requests the current Dark world state with an empty body. The reply comes back under the same id
 * 5503 and is read by DarkWorldStateDecoder.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** C2S 5503: запросить состояние Тёмного мира. */
public final class DarkWorldStateRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 5503;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
    }
}
