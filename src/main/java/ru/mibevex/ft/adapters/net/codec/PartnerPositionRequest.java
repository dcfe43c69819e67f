package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** Запрос протокола 1101 — ставит выбранного бойца в позицию (или уводит на скамейку). */
public final class PartnerPositionRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 1101;

    /** Позиция, означающая «убрать на скамейку». */
    public static final int BENCH = -1;

    /** Валидные позиции слотов. */
    public static final int[] POSITIONS = {1, 3, 5, 6, 8};
    /**
     * Meant to be one of POSITIONS or BENCH, but the constructor accepts any int.
     */
    private final int roleId;
    private final int position;

    public PartnerPositionRequest(int roleId, int position) {
        this.roleId = roleId;
        this.position = position;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        // Both values go out through writeByte, unlike the int fields of the other requests.
        // roleId comes first, then position.
        out.writeByte(roleId);
        out.writeByte(position);
    }
}
