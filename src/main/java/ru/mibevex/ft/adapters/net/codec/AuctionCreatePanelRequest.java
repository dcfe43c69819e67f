/*
 * Requests the lot-creation panel under protocol 5402 with an empty body. The reply is read by
 * AuctionCreatePanelDecoder, which reports the same id.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** Запрос параметров окна создания лота. */
public final class AuctionCreatePanelRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 5402;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
    }
}
