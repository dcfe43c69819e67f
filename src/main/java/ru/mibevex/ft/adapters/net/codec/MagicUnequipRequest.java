/*
 * Builds the outgoing request with protocol id 0x013B that names a role and one slot to clear.
 * encode writes both values in a fixed order.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

public final class MagicUnequipRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 0x013B;

    private final int roleId;
    private final int slotId;

    public MagicUnequipRequest(int roleId, int slotId) {
        this.roleId = roleId;
        this.slotId = slotId;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        // The role id is written as one byte and the slot as a short, the same widths as the swap
        // request.
        out.writeByte(roleId);
        out.writeShort(slotId);
    }
}
