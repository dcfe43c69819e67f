/*
 * Claims the reward for the marked day. The request carries only its protocol id; encode writes no
 * bytes.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** C2S 2601: забрать награду отмеченного дня. */
public final class DailySignClaimRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 2601;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        // пустое тело
    }
}
