/*
 * Sends the empty protocol 5620 request. HalloweenStateDecoder handles replies under the same id.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

public final class HalloweenStateRequest implements OutgoingRequest {
    @Override
    public int protocolId() {
        return 5620;
    }

    @Override
    public void encode(ByteWriter out) {
        // Пустой C2S-запрос.
    }
}
