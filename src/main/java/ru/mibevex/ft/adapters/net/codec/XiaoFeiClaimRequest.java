/*
 * Builds C2S 3610, which claims the reward of one XiaoFei threshold; encode writes the tierId int
 * as the only body field.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * C2S 3610: получить награду за порог XiaoFei. Тело — {@code tierId:int}.
 */
public final class XiaoFeiClaimRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 3610;

    private final int tierId;

    public XiaoFeiClaimRequest(int tierId) {
        this.tierId = tierId;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        out.writeInt(tierId);
    }
}
