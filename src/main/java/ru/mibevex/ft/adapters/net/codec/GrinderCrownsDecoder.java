/*
 * Decodes the protocol 4712 crowns snapshot into a GrinderCrownsMessage that wraps a
 * GrinderCrowns, or returns null for any body it rejects. decode reads a leading byte, the round
 * and the version, then calls readCrown twice, blue first and red second. It rejects a leading
 * byte other than 1, a round or version of zero or less, and leftover bytes. It also rejects slots
 * in the wrong order, a carrier on an expired crown, and any IllegalArgumentException or
 * IllegalStateException thrown while reading.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.domain.entity.GrinderCrown;
import ru.mibevex.ft.domain.entity.GrinderCrowns;
import ru.mibevex.ft.domain.entity.GrinderTeam;

public final class GrinderCrownsDecoder implements MessageDecoder<GrinderCrownsMessage> {
    public static final int PROTOCOL_ID = 4712;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public GrinderCrownsMessage decode(ByteReader input) {
        try {
            // The leading byte must be 1; any other value drops the packet before anything else is
            // read.
            if (input.readUnsignedByte() != 1) return null;
            long round = input.readLong();
            int version = input.readInt();
            GrinderCrown blue = readCrown(input, GrinderTeam.BLUE);
            GrinderCrown red = readCrown(input, GrinderTeam.RED);
            // Requiring zero leftover bytes rejects any body longer than this layout, for example
            // one with a third crown slot.
            return input.bytesAvailable() == 0 && round > 0 && version > 0
                    ? new GrinderCrownsMessage(new GrinderCrowns(round, version, blue, red))
                    : null;
        } catch (IllegalArgumentException | IllegalStateException exception) {
            return null;
        }
    }

    private static GrinderCrown readCrown(ByteReader input, GrinderTeam team) {
        // The slot tag must equal team.id() and blue must come first, so swapped slots throw here
        // and decode returns null.
        if (input.readUnsignedByte() != team.id()) {
            throw new IllegalArgumentException("Wrong grinder crown slot order");
        }
        String citizenId = input.readUTF();
        String citizenName = input.readUTF();
        int remainingSec = input.readInt();
        int retryCostXianYu = input.readInt();
        // Example: a non-empty carrier id with remainingSec 0 throws, while an empty id with 0 is
        // accepted.
        if (!citizenId.isEmpty() && remainingSec == 0) {
            throw new IllegalArgumentException("Expired crown must have an empty carrier");
        }
        return new GrinderCrown(team, citizenId, citizenName, remainingSec, retryCostXianYu);
    }
}
