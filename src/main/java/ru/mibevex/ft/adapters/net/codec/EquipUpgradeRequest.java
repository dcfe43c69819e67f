/*
 * Encodes request 513 to upgrade one equipment slot of a role as three single bytes: role id, slot
 * type and mode, where MODE_SINGLE (0) asks for a single upgrade.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * C→S 513 — усиление экипировки.
 *
 * <p>Payload: {@code roleId(byte) + subType(byte) + mode(byte)}, где {@code mode=0} —
 * одиночное усиление.
 */
public final class EquipUpgradeRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 513;
    public static final int MODE_SINGLE = 0;

    private final int roleId;
    private final int subType;
    private final int mode;

    public EquipUpgradeRequest(int roleId, int subType, int mode) {
        this.roleId = roleId;
        this.subType = subType;
        this.mode = mode;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        // Byte order differs from EquipOffRequest: here the role id comes before the slot type, so
        // the two encoders are not interchangeable.
        out.writeByte(roleId);
        out.writeByte(subType);
        out.writeByte(mode);
    }
}
