/*
 * Builds C2S 706, which asks for one page of the watering history; encode writes only the page
 * int, and TreeVisitDecoder reads the S2C 706 answer.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * Запрос истории полива: C2S 706 {@code page:int}, ответ S2C 706
 * ({@link TreeVisitMessage}).
 */
public final class TreeVisitRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 706;

    private final int page;

    public TreeVisitRequest(int page) {
        this.page = page;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        out.writeInt(page);
    }
}
