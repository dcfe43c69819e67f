/*
 * Dismisses a partner by sending its role id as a full int. This differs from
 * ConfirmTrainingRequest, which writes its role id with writeByte.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** C2S 308: отпустить партнёра. */
public final class DismissPartnerRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 308;

    private final int roleId;

    public DismissPartnerRequest(int roleId) {
        this.roleId = roleId;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        out.writeInt(roleId);
    }
}
