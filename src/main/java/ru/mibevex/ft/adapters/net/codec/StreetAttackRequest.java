/*
 * Outgoing 4403 request whose body is the shop id followed by the force flag, both as ints.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** Запрос 4403. */
public final class StreetAttackRequest implements OutgoingRequest {
    public static final int PROTOCOL_ID = 4403;
    private final int shopId;
    private final int force;

    public StreetAttackRequest(int shopId, boolean force) {
        this.shopId = shopId;
        // The boolean is stored as 1 for true and 0 for false, because the body carries it as an
        // int.
        this.force = force ? 1 : 0;
    }

    @Override public int protocolId() { return PROTOCOL_ID; }

    @Override public void encode(ByteWriter out) {
        out.writeInt(shopId);
        out.writeInt(force);
    }
}
