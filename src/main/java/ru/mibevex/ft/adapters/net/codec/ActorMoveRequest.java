/*
 * Outgoing protocol 302 request that carries the hero's coordinates, encoded as int32 x then int32
 * y.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** The hero moves (protocol 302). */
public final class ActorMoveRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 302;

    private final int x;
    private final int y;

    public ActorMoveRequest(int x, int y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        // x is written before y, and no actor id is sent, unlike the incoming 303 move message.
        out.writeInt(x);
        out.writeInt(y);
    }
}
