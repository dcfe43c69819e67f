package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * 336 LevelAward — забрать награду за уровень. Пустой payload.
 */
public final class LevelAwardRequest implements OutgoingRequest {

    /**
     * Only the id is sent; encode leaves the body empty.
     */
    public static final int PROTOCOL_ID = 336;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        // нет тела
    }
}
