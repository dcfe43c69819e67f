/*
 * Sends protocol 522 with an empty body, so the protocol id alone carries the request.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** Запрос списка товаров магазина. */
public final class ShopListRequest implements OutgoingRequest {
    public static final int PROTOCOL_ID = 522;

    @Override public int protocolId() { return PROTOCOL_ID; }

    @Override public void encode(ByteWriter out) { /* пустое тело */ }
}
