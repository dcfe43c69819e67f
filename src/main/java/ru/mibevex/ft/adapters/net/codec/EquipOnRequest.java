/*
 * Encodes request 510 to move the item at a bag position onto a role: position and item id as
 * integers, then the role id as one byte.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** C→S 510 — надеть предмет {@code itemId} с {@code position} на роль {@code roleId}. */
public final class EquipOnRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 510;

    private final int position;
    private final int itemId;
    private final int roleId;

    public EquipOnRequest(int position, int itemId, int roleId) {
        this.position = position;
        this.itemId = itemId;
        this.roleId = roleId;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        out.writeInt(position);
        out.writeInt(itemId);
        // Unlike the two integers before it, the role id goes out through writeByte, so the frame
        // is two integers plus one byte.
        out.writeByte(roleId);
    }
}
