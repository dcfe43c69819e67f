/*
 * Builds the 3611 request, which has an empty body. It uses the same id as LongOpenListDecoder.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** Запрос 3611 без тела. */
public final class LongOpenListRequest implements OutgoingRequest {
    public static final int PROTOCOL_ID = 3611;
    @Override public int protocolId() { return PROTOCOL_ID; }
    @Override public void encode(ByteWriter out) {}
}
