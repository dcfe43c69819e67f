/*
 * Sends a prize box code as one int. RANK_REWARD is one such code, and the constructor accepts any
 * int without checking it.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** C2S 1405: забрать сундук арены по числовому коду. */
public final class ClaimArenaPrizeRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 1405;

    /** Код награды за ранг. */
    public static final int RANK_REWARD = 5;

    /**
     * This box code is written unchanged and makes up the whole request body.
     */
    private final int box;

    public ClaimArenaPrizeRequest(int box) {
        this.box = box;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        out.writeInt(box);
    }
}
