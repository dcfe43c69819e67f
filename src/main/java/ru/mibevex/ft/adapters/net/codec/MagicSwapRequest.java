/*
 * Builds the outgoing request with protocol id 0x013C that moves something from one slot to
 * another for a role. encode writes the role id, then the source slot, then the target slot.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

public final class MagicSwapRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 0x013C;

    private final int roleId;
    private final int fromSlot;
    private final int toSlot;

    public MagicSwapRequest(int roleId, int fromSlot, int toSlot) {
        this.roleId = roleId;
        this.fromSlot = fromSlot;
        this.toSlot = toSlot;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        // The wire layout is the role id as a single byte, then two shorts. Reordering these calls
        // or changing their widths changes the packet.
        out.writeByte(roleId);
        out.writeShort(fromSlot);
        out.writeShort(toSlot);
    }
}
