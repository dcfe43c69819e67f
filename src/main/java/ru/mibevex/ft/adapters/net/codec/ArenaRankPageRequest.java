/*
 * Asks for one arena rank page under protocol 1408, the same id ArenaRankPageDecoder reports, and
 * writes only the page number as a single int.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * Запрос страницы рейтинга арены.
 */
public final class ArenaRankPageRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 1408;

    private final int page;

    public ArenaRankPageRequest(int page) {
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
