/*
 * Outgoing protocol 5594 request for a page of member activity, tagged with a caller-chosen long
 * requestId.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** Запрос активности участников гильдии (protocol 5594). Тело: {@code int page, long requestId}. */
public final class GuildMemberActivityRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 5594;

    private final int page;
    private final long requestId;

    public GuildMemberActivityRequest(int page, long requestId) {
        this.page = page;
        this.requestId = requestId;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        out.writeInt(page);
        // requestId goes out after page; the reply header read by GuildMemberActivityDecoder also
        // carries a requestId.
        out.writeLong(requestId);
    }
}
