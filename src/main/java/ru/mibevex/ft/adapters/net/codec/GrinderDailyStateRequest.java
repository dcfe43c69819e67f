/*
 * Asks for the daily state by sending an empty body under GrinderDailyStateDecoder's protocol id,
 * so the request and its reply share 4713.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

public final class GrinderDailyStateRequest implements OutgoingRequest {
    @Override
    public int protocolId() {
        return GrinderDailyStateDecoder.PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter output) {
    }
}
