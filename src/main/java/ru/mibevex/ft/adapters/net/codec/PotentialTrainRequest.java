/*
 * Encodes protocol 337 as three ints in order: the fighter role id, the item id and the training
 * mode. The MODE constants name the mode values 0, 1 and 2.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * Запрос protocol 337 — тренировка потенциала бойца.
 */
public final class PotentialTrainRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 337;

    /** Режимы тренировки: за серебро, предметом, автоматически. */
    public static final int MODE_SILVER = 0;
    public static final int MODE_ITEM = 1;
    public static final int MODE_AUTO = 2;
    private final int roleId;
    private final int itemId;
    private final int mode;

    /**
     * The mode is not checked against the MODE constants, and itemId is sent in every mode.
     */
    public PotentialTrainRequest(int roleId, int itemId, int mode) {
        this.roleId = roleId;
        this.itemId = itemId;
        this.mode = mode;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        // On the wire the order is role, item, mode.
        out.writeInt(roleId);
        out.writeInt(itemId);
        out.writeInt(mode);
    }
}
