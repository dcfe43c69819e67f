/*
 * Outgoing 1915 request with no body: encode writes nothing, so only the protocol id identifies
 * it. The reply is read by StarKeyExpLimitDecoder.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** Запрос 1915: запросить лимит опыта рун. Пустое тело. */
public final class StarKeyExpLimitRequest implements OutgoingRequest {
    public static final int PROTOCOL_ID = 1915;

    @Override public int protocolId() { return PROTOCOL_ID; }

    @Override
    public void encode(ByteWriter out) {
        // byteLength = 0
    }
}
