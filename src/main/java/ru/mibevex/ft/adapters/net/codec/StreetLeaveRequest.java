/*
 * Outgoing 4402 request. encode writes nothing, so the request is carried by its protocol id
 * alone.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** Запрос 4402: покинуть улицу. Пустой payload. */
public final class StreetLeaveRequest implements OutgoingRequest {
    public static final int PROTOCOL_ID = 4402;
    @Override public int protocolId() { return PROTOCOL_ID; }
    @Override public void encode(ByteWriter out) {
        // Пустой body.
    }
}
