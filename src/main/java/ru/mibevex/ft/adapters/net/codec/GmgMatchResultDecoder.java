/*
 * Turns a 5314 reply body into a GmgMatchResultMessage by reading each field straight off the
 * reader in a fixed wire order. A counted list of per-slot outcomes sits in the middle, so every
 * read must stay in sequence or all later fields shift.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/** Decodes {@code 5314} — the offence (attacker) match result. */
public final class GmgMatchResultDecoder implements MessageDecoder<GmgMatchResultMessage> {

    public static final int PROTOCOL_ID = 5314;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public GmgMatchResultMessage decode(final ByteReader in) {
        final GmgMatchResultMessage m = new GmgMatchResultMessage();
        m.challengeId = in.readLong();
        m.date = in.readLong();
        m.atkName = in.readUTF();
        m.atkServer = in.readUTF();
        m.defName = in.readUTF();
        m.defServer = in.readUTF();
        // The slot count is a signed int. Zero or a negative value reads no entries, and decoding
        // moves straight on to the win totals.
        final int slots = in.readInt();
        for (int i = 0; i < slots; i++) {
            final GmgSlotOutcomeBean b = new GmgSlotOutcomeBean();
            b.slot = in.readUnsignedByte();
            b.winner = in.readUnsignedByte();
            b.hasLog = in.readUnsignedByte();
            m.slots.add(b);
        }
        m.winsAtk = in.readInt();
        m.winsDef = in.readInt();
        m.isWin = in.readInt();
        m.oldPosition = in.readInt();
        m.newPosition = in.readInt();
        // credits is read as an int, while silver and cooldownMs are read as longs. Each width
        // must match the wire.
        m.credits = in.readInt();
        m.silver = in.readLong();
        m.fame = in.readInt();
        m.cooldownMs = in.readLong();
        return m;
    }
}
