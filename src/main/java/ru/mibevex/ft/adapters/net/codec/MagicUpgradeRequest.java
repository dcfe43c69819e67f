/*
 * Builds the outgoing request with protocol id 0x0142 that names a role and a slot. encode writes
 * the two values back to back.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

public final class MagicUpgradeRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 0x0142;

    private final int roleId;
    private final int slotId;

    public MagicUpgradeRequest(int roleId, int slotId) {
        this.roleId = roleId;
        this.slotId = slotId;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        // Unlike the swap and unequip requests, both values are written here as full four-byte
        // ints.
        out.writeInt(roleId);
        out.writeInt(slotId);
    }
}
