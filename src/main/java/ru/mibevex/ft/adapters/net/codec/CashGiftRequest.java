/*
 * Asks for the gift with an empty body on protocol 3608, the same id whose reply
 * CashGiftStateDecoder reads. Encode writes nothing.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * Запрос на получение подарка.
 * Протокол 3608.
 */
public final class CashGiftRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 3608;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        // Тело отсутствует.
    }
}
