/*
 * Outgoing protocol 1517 request with an empty body; GuildCaptainDecoder uses the same protocol id
 * for the incoming captain list.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * Запрос списка Капитанов гильдии (protocol 1517). Тело пустое.
 */
public final class GuildCaptainRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 1517;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    /**
     * No fields to write.
     */
    @Override
    public void encode(ByteWriter out) {
        /* пустое тело */
    }
}
