/*
 * Builds the 5307 request, whose body is the challenge id as a long followed by the slot as an
 * int, both taken from the constructor.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** Opcode {@code 5307} — play the fight of a slot in the given challenge. */
public final class GmgPlayFightRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 5307;

    private final long challengeId;

    private final int slot;

    public GmgPlayFightRequest(final long challengeId, final int slot) {
        this.challengeId = challengeId;
        this.slot = slot;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(final ByteWriter out) {
        // Order fixes the meaning: the long id must precede the int slot.
        out.writeLong(challengeId);
        out.writeInt(slot);
    }
}
