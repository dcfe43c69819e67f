/*
 * Builds outgoing message 3606, whose body is one int: the tier passed to the constructor.
 * LevelMadmanDecoder reads incoming messages under the same id 3606.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * 3606 LevelMadmanClaim — получить награду тира. Тело: {@code int tier}.
 */
public final class LevelMadmanClaimRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 3606;

    private final int tier;

    public LevelMadmanClaimRequest(int tier) {
        this.tier = tier;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        out.writeInt(tier);
    }
}
