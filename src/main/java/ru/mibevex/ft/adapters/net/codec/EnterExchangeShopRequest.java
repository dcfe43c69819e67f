/*
 * Encodes request 517 to open the exchange shop; it has no fields, so encode writes nothing and
 * the protocol id alone identifies the frame.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** 517: открыть обмен-магазин. Payload пустой. */
public final class EnterExchangeShopRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 517;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        // пустой payload
    }
}
