/*
 * Outgoing protocol 1508 request carrying a single int type, fixed at construction and written
 * unchanged by encode.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * Запрос действия со зданием гильдии (protocol 1508). Тело: int type.
 */
public final class GuildHallRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 1508;

    private final int type;

    public GuildHallRequest(int type) {
        this.type = type;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        // The whole body is this one int.
        out.writeInt(type);
    }
}
