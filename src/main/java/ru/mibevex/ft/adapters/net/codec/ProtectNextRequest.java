package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** Запрос protocol 4501 — переход к следующему шагу защиты. */
public final class ProtectNextRequest implements OutgoingRequest {

    /**
     * Holds no state and sends an empty body, so the id alone is the request.
     */
    public static final int PROTOCOL_ID = 4501;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    /** Без тела. */
    @Override
    public void encode(ByteWriter out) {
    }
}
