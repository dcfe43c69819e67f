package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * 1002 LeaveChapter — выход из главы. Пустой payload.
 */
public final class LeaveChapterRequest implements OutgoingRequest {

    /**
     * Id 1002 is the whole content on the wire, since encode writes no bytes.
     */
    public static final int PROTOCOL_ID = 1002;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        // Без полезной нагрузки: факт сообщения — сигнал серверу.
    }
}
