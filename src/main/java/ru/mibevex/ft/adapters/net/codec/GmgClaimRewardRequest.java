/*
 * Encodes a reward claim as one int. That int is always MODE_RANK_REWARD, which is 0, because no
 * constructor argument sets it.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

public final class GmgClaimRewardRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 5305;

    private static final int MODE_RANK_REWARD = 0;

    @Override
    public int protocolId() { return PROTOCOL_ID; }

    @Override
    public void encode(ByteWriter out) {
        out.writeInt(MODE_RANK_REWARD);
    }
}
