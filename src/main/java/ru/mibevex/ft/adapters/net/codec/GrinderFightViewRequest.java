package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * Watch a past between-actors fight's replay, protocol 4708: ``fightId`` is the
 * ``GrinderFightBean.id`` echoed to the server.
 */
public final class GrinderFightViewRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 4708;

    private final long fightId;

    public GrinderFightViewRequest(long fightId) {
        this.fightId = fightId;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        // It is written as a long, matching the eight bytes GrinderScoreDecoder reads for a fight
        // id.
        out.writeLong(fightId);
    }
}
