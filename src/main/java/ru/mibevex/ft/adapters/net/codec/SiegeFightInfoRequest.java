/*
 * Requests one fight's details under protocol 5107 by sending the fight id as a single long;
 * SiegeFightInfoDecoder reads the reply under the same id.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** protocolId 5107: запрос деталей поединка. */
public final class SiegeFightInfoRequest implements OutgoingRequest {
    public static final int PROTOCOL_ID = 5107;

    private final long fightId;

    public SiegeFightInfoRequest(long fightId) { this.fightId = fightId; }

    @Override public int protocolId() { return PROTOCOL_ID; }

    @Override public void encode(ByteWriter out) { out.writeLong(fightId); }
}
