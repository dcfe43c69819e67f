/*
 * Sends protocol 4503 with an empty body, so the protocol id alone identifies the request.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * Запрос protocol 4503 — завершение защиты.
 */
public final class ProtectFinishRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 4503;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    /** Без тела. */
    @Override
    public void encode(ByteWriter out) {
    }
}
