/*
 * Request 5570 with an empty body; FishingStateDecoder reads the same id in the incoming
 * direction.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

public final class FishingStateRequest implements OutgoingRequest {
    @Override public int protocolId() { return 5570; }
    @Override public void encode(ByteWriter out) {}
}
