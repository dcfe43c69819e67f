/*
 * Outgoing protocol 1506 request for one page of the member table, under the same protocol id
 * GuildMemberDecoder uses.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * Запрос страницы таблицы участников гильдии (protocol 1506). Тело: int page.
 */
public final class GuildMemberRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 1506;

    private final int page;

    public GuildMemberRequest(int page) {
        this.page = page;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        // The whole body is the page int, sent unchecked.
        out.writeInt(page);
    }
}
