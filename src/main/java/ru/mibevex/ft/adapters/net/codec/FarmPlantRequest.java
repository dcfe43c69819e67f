/*
 * Encodes request 3102 to plant a type on a plot for a role, as three integers in the order role
 * id, position, type.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** C→S 3102 — посадить {@code type} на {@code position} для роли {@code roleId}. */
public final class FarmPlantRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 3102;

    private final int roleId;
    private final int position;
    private final int type;

    public FarmPlantRequest(int roleId, int position, int type) {
        this.roleId = roleId;
        this.position = position;
        this.type = type;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        // All three fields are full integers, unlike the byte-sized role ids in the equipment
        // requests.
        out.writeInt(roleId);
        out.writeInt(position);
        out.writeInt(type);
    }
}
