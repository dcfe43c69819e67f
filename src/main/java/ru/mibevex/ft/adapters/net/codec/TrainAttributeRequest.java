/*
 * Builds the C2S 311 training request; the constructor fixes roleId and mode, and encode writes
 * them as two ints, roleId first.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** Запрос на тренировку характеристики: 311 {@code roleId:int | mode:int}. */
public final class TrainAttributeRequest implements OutgoingRequest {

    /**
     * TrainingResultDecoder registers the same number for the S2C side, so the id alone does not
     * tell the two directions apart.
     */
    public static final int PROTOCOL_ID = 311;

    private final int roleId;
    private final int mode;

    public TrainAttributeRequest(int roleId, int mode) {
        this.roleId = roleId;
        this.mode = mode;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        out.writeInt(roleId);
        out.writeInt(mode);
    }
}
