/*
 * Outgoing protocol 1502 request for one page of the guild list; GuildListDecoder uses the same
 * protocol id.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * Запрос списка гильдий (protocol 1502). Тело: int page.
 */
public final class GuildListRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 1502;

    private final int page;

    public GuildListRequest(int page) {
        this.page = page;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        // The page is sent as given, with no lower-bound check.
        out.writeInt(page);
    }
}
