/*
 * Parses the 5597 reply into a GuildReputationMessage. It returns null instead of a partial
 * message when a read raises IllegalStateException or any of the checks below fails.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/**
 * Decodes Guild 5597 responses; malformed payloads yield {@code null}.
 */
public final class GuildReputationDecoder implements MessageDecoder<GuildReputationMessage> {

    @Override
    public int protocolId() {
        return GuildReputationRequest.PROTOCOL_ID;
    }

    @Override
    public GuildReputationMessage decode(ByteReader in) {
        try {
            GuildReputationMessage message = new GuildReputationMessage();
            message.status = in.readUnsignedByte();
            message.guildId = in.readUTF();
            int count = in.readInt();
            // Each entry is two ints, so the count cannot exceed the remaining bytes / 8.
            if (message.status > 2 || count < 0 || count > in.bytesAvailable() / 8) {
                return null;
            }
            for (int index = 0; index < count; index++) {
                int mapId = in.readInt();
                int points = in.readInt();
                // A negative score rejects the payload, and so does a repeated map id, because put
                // returns the earlier value. For example, ids 7 then 7 yield null.
                if (points < 0 || message.points.put(mapId, points) != null) return null;
            }
            // Leftover bytes mean the count did not match the payload, so the result is null.
            return in.bytesAvailable() == 0 ? message : null;
        } catch (IllegalStateException e) {
            return null;
        }
    }
}
