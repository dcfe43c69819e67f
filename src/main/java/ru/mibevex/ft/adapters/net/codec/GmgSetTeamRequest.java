package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * Opcode {@code 5309} — assign the mage {@code roleId} to the position {@code position} in the
 * team of the slot {@code slot}.
 */
public final class GmgSetTeamRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 5309;

    private final int slot;

    private final int roleId;

    private final int position;

    public GmgSetTeamRequest(final int slot, final int roleId, final int position) {
        this.slot = slot;
        this.roleId = roleId;
        this.position = position;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(final ByteWriter out) {
        // The wire layout is slot as a byte, roleId as an int, then position as a byte. Changing a
        // width or the order breaks the body.
        out.writeByte(slot);
        out.writeInt(roleId);
        out.writeByte(position);
    }
}
