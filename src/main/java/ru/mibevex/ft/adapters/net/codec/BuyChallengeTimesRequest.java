/*
 * Sends protocol 1403 with an empty body. The protocol id alone carries the purchase, and encode
 * writes nothing to the writer.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * Запрос покупки дополнительной попытки Испытания.
 * Протокол 1403.
 */
public final class BuyChallengeTimesRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 1403;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        // Тело отсутствует.
    }
}
