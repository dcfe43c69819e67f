/*
 * Outgoing protocol 1509 request holding two ints, which encode writes type first and num second.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * Запрос вклада в гильдию (protocol 1509). Тело: int type, int num.
 */
public final class GuildContributeRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 1509;

    private final int type;
    private final int num;

    public GuildContributeRequest(int type, int num) {
        this.type = type;
        this.num = num;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        // Values are written as given; encode does no range checks, so a zero or negative num goes
        // out unchanged.
        out.writeInt(type);
        out.writeInt(num);
    }
}
