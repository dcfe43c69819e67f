/*
 * Requests the purchase on protocol 2701 with an empty body. The protocol id alone identifies the
 * request, and encode writes nothing.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * Запрос покупки Выносливости.
 * Протокол 2701.
 */
public final class BuyVitRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 2701;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        // Тело отсутствует.
    }
}
