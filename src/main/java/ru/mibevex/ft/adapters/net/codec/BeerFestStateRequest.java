/*
 * Sends the state request with an empty payload, so the protocol id alone asks for the state.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * Запрос состояния розыгрыша (код 5510). Ответ разбирает {@link BeerFestStateDecoder}.
 */
public final class BeerFestStateRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 5510;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    /**
     * Nothing is written, so the payload is zero bytes long.
     */
    @Override
    public void encode(ByteWriter payload) {
        // Пусто!
    }
}
