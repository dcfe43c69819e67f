/*
 * Decodes a 5316 reply into a GmgRewardOfferMessage by reading eight fixed-width fields in a set
 * order, with no counts or optional parts.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/** Decodes {@code 5316} — the daily reward offer to claim. */
public final class GmgRewardOfferDecoder implements MessageDecoder<GmgRewardOfferMessage> {

    public static final int PROTOCOL_ID = 5316;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public GmgRewardOfferMessage decode(final ByteReader in) {
        final GmgRewardOfferMessage m = new GmgRewardOfferMessage();
        m.state = in.readInt();
        m.day = in.readInt();
        m.rank = in.readInt();
        // silver and credit are read as longs and the other fields as ints. Each width must match
        // the wire, or every later field shifts.
        m.silver = in.readLong();
        m.fame = in.readInt();
        m.energy = in.readInt();
        m.credit = in.readLong();
        m.itemId = in.readInt();
        return m;
    }
}
