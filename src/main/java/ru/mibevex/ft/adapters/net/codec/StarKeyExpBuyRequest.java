/*
 * Outgoing 1916 request. encode writes entId and then count as two ints, both taken as given, so a
 * zero or negative count is sent without checks.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** Запрос 1916: покупка опыта рун — entId и количество. */
public final class StarKeyExpBuyRequest implements OutgoingRequest {
    public static final int PROTOCOL_ID = 1916;

    private final int entId;
    private final int count;

    public StarKeyExpBuyRequest(int entId, int count) {
        this.entId = entId;
        this.count = count;
    }

    @Override public int protocolId() { return PROTOCOL_ID; }

    @Override
    public void encode(ByteWriter out) {
        out.writeInt(entId);
        out.writeInt(count);
    }
}
