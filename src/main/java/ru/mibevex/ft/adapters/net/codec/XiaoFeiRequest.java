package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * C2S 3609: запрос состояния XiaoFei. Тело пустое; ответ — S2C {@link XiaoFeiStateMessage}.
 */
public final class XiaoFeiRequest implements OutgoingRequest {

    /**
     * The S2C 3609 reply shares this id and is decoded by XiaoFeiStateDecoder.
     */
    public static final int PROTOCOL_ID = 3609;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    /**
     * The body is empty: only the protocol id is sent.
     */
    @Override
    public void encode(ByteWriter out) {
    }
}
