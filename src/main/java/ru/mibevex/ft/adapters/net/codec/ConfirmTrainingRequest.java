/*
 * Confirms or cancels the training point allocation for one role. It sends the role id and the
 * mode, each written with writeByte even though both are held as ints.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** C2S 312: подтвердить или отменить распределение очков обучения. */
public final class ConfirmTrainingRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 312;

    /**
     * These are the named values for mode, one for confirm and one for cancel. The constructor
     * still accepts and sends any other int as given.
     */
    public static final int SAVE = 0;
    public static final int CANCEL = 1;

    private final int roleId;
    private final int mode;

    public ConfirmTrainingRequest(int roleId, int mode) {
        this.roleId = roleId;
        this.mode = mode;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        out.writeByte(roleId);
        out.writeByte(mode);
    }
}
