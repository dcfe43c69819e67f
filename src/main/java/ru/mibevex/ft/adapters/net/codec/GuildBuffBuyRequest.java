/*
 * Outgoing protocol 1515 request holding a buff id and an optional silver limit, written in that
 * order by encode.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * Запрос покупки гильдейского бафа (protocol 1515). Тело: int id; long maxSilver шлётся
 * только при maxSilver > 0.
 */
public final class GuildBuffBuyRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 1515;

    private final int id;
    private final long maxSilver;

    public GuildBuffBuyRequest(int id, long maxSilver) {
        this.id = id;
        this.maxSilver = maxSilver;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        out.writeInt(id);
        // A maxSilver of 0 or below omits the long entirely, so new GuildBuffBuyRequest(5, 0)
        // sends only the int 5.
        if (this.maxSilver > 0L) {
            out.writeLong(this.maxSilver);
        }
    }
}
