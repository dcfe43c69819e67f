/*
 * Encodes request 1907 as two integers, mode then entity id; MODE_CHANGE (0) trades an item for a
 * key and MODE_BUY (1) buys a key.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * C→S 1907 — сменить предмет на ключ или купить ключ. 2×int32.
 */
public final class ExchangeKeyRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 1907;

    /** Обмен предмета на ключ. */
    public static final int MODE_CHANGE = 0;
    /** Покупка ключа. */
    public static final int MODE_BUY = 1;

    private final int mode;
    /**
     * Sent second, right after the mode, with no validation here.
     */
    private final int entId;

    public ExchangeKeyRequest(int mode, int entId) {
        this.mode = mode;
        this.entId = entId;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        out.writeInt(mode);
        out.writeInt(entId);
    }
}
