/*
 * Outgoing message 1013 with an empty body. encode writes nothing, so the protocol id alone
 * identifies the request.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * 1013 — выйти с этажа Башни. Пустой payload.
 */
public final class LeaveTowerFloorRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 1013;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
    }
}
