/*
 * Encodes request 515 to recast equipment. Role id, slot type and mode go out as bytes, then a
 * length byte, then one byte per lock flag (1 for locked, 0 for open).
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * C→S 515 — перековка экипировки.
 *
 * <p>Payload: {@code roleId(byte) + subType(byte) + mode(byte) + len(byte) + len×lock(byte 0/1)}.
 */
public final class EquipRecastRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 515;

    private final int roleId;
    private final int subType;
    private final int mode;
    private final boolean[] locks;

    public EquipRecastRequest(int roleId, int subType, int mode, boolean[] locks) {
        this.roleId = roleId;
        this.subType = subType;
        this.mode = mode;
        // Cloning means later changes to the caller's array don't alter what is sent; null becomes
        // an empty array and encodes as a zero length byte with no flags.
        this.locks = locks == null ? new boolean[0] : locks.clone();
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        out.writeByte(roleId);
        out.writeByte(subType);
        out.writeByte(mode);
        // The count precedes the flags so the receiver knows how many lock bytes follow; flags
        // true, false, true encode as 3, 1, 0, 1.
        out.writeByte(locks.length);
        for (boolean lock : locks) {
            out.writeByte(lock ? 1 : 0);
        }
    }
}
