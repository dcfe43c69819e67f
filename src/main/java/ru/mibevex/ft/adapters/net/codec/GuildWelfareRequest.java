/*
 * Sends protocol 1514, whose whole payload is the type passed to the constructor.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * Outgoing 1514 — a single int type.
 */
public final class GuildWelfareRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 1514;

    private final int type;

    public GuildWelfareRequest(int type) {
        this.type = type;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        // The type is written unchanged, and the constructor applies no range check, so any int
        // goes out.
        out.writeInt(type);
    }
}
