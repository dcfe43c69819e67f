package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * Команда 314: экипировать предмет из ячейки сумки {@link #bagIndex} в слот {@link #slotId}
 * персонажа {@link #roleId}.
 */
public final class MagicEquipRequest implements OutgoingRequest {
    public static final int PROTOCOL_ID = 314;

    private final int roleId, bagIndex, slotId;

    public MagicEquipRequest(int roleId, int bagIndex, int slotId) {
        this.roleId = roleId; this.bagIndex = bagIndex; this.slotId = slotId;
    }

    @Override public int protocolId() { return PROTOCOL_ID; }

    /**
     * Wire order and widths are fixed: role as a byte, then bag index and slot as shorts.
     */
    @Override public void encode(ByteWriter out) { out.writeByte(roleId); out.writeShort(bagIndex); out.writeShort(slotId); }
}
