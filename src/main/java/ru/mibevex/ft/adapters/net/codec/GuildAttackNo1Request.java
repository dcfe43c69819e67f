/*
 * Outgoing protocol 1516 request that carries no fields, so only its protocol id identifies it.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * Запрос «первой атаки» гильдии (protocol 1516). Тело пустое.
 */
public final class GuildAttackNo1Request implements OutgoingRequest {

    public static final int PROTOCOL_ID = 1516;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    /**
     * Writes nothing; the request is fully described by protocolId.
     */
    @Override
    public void encode(ByteWriter out) {
        /* пустое тело */
    }
}
