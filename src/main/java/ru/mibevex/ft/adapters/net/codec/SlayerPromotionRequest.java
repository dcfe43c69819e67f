/*
 * Outgoing 338 request whose whole body is the role id, written as one int. The id is fixed at
 * construction, so repeated encode calls write the same bytes.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** Запрос 338: повышение разрушителя, передаётся id роли. */
public final class SlayerPromotionRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 338;

    private final int roleId;

    public SlayerPromotionRequest(int roleId) {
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
