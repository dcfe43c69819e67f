/*
 * Encodes request 511 to remove the equipment in one slot type from a role; both values are
 * written as single bytes, slot type first.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** C→S 511 — снять экипировку {@code subType} с роли {@code roleId}. */
public final class EquipOffRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 511;

    private final int subType;
    private final int roleId;

    public EquipOffRequest(int subType, int roleId) {
        this.subType = subType;
        this.roleId = roleId;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        // Stored as ints but sent through writeByte, so each field is one byte on the wire, slot
        // type before role id.
        out.writeByte(subType);
        out.writeByte(roleId);
    }
}
