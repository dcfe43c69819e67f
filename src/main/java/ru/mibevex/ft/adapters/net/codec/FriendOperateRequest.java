/*
 * Encodes a friend operation as int type, int action, then a UTF actor id, in that order.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

public final class FriendOperateRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID   = 702;
    public static final int ACTION_ADD    = 0;
    public static final int ACTION_REMOVE = 1;

    private final int    type;
    private final int    action;
    private final String actorId;

    public FriendOperateRequest(int type, int action, String actorId) {
        this.type    = type;
        this.action  = action;
        // A null actor id is replaced with an empty string, so encode always has a string to
        // write.
        this.actorId = actorId != null ? actorId : "";
    }

    @Override
    public int protocolId() { return PROTOCOL_ID; }

    @Override
    public void encode(ByteWriter out) {
        out.writeInt(type);
        out.writeInt(action);
        out.writeUTF(actorId);
    }
}
