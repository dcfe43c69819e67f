/*
 * Decodes a 5570 body into FishingStateMessage by reading seventeen fixed fields in order and then
 * an optional rod block. After outcome the body either ends or holds exactly the rod block; any
 * other remainder throws. The rod values are checked before the flags are stored. When the block
 * is absent, the message keeps its rod defaults.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

public final class FishingStateDecoder implements MessageDecoder<FishingStateMessage> {
    @Override public int protocolId() { return 5570; }

    @Override
    public FishingStateMessage decode(ByteReader in) {
        FishingStateMessage m = new FishingStateMessage();
        m.status = in.readInt();
        m.phase = in.readInt();
        m.serverNow = in.readLong();
        m.nextReadyAt = in.readLong();
        m.spotId = in.readUTF();
        m.attemptId = in.readUTF();
        m.startAt = in.readLong();
        m.deadlineAt = in.readLong();
        m.periodMs = in.readInt();
        m.initialGreen = in.readInt();
        m.minGreen = in.readInt();
        m.shrinkMs = in.readInt();
        m.vit = in.readInt();
        m.bait = in.readInt();
        m.rewardItemId = in.readInt();
        m.rewardCount = in.readInt();
        m.outcome = in.readInt();

        // The body may end after outcome; otherwise exactly 14 bytes of rod data follow.
        if (in.bytesAvailable() != 0) {
            // 14 bytes = three 4-byte ints plus two 1-byte flags. For example, 13 or 15 remaining
            // bytes throw here.
            if (in.bytesAvailable() != 14) {
                throw new IllegalStateException("Оборван хвост удочки S2C 5570");
            }
            m.rodItemId = in.readInt();
            m.rodDurability = in.readInt();
            m.rodMaxDurability = in.readInt();
            int saved = in.readUnsignedByte();
            int broke = in.readUnsignedByte();
            // Accepted values: both flag bytes are 0 or 1, and durability is not negative and not
            // above max. Rod 12011 needs max 10 and durability 1..10; rod 12012 needs both
            // durabilities to be 0. For example, 12011 with 3/10 passes, while 12011 with 0/10 or
            // 12012 with 1/1 throws.
            if (saved > 1 || broke > 1
                    || m.rodDurability < 0 || m.rodMaxDurability < m.rodDurability
                    || m.rodItemId != 12011 && m.rodItemId != 12012
                    || m.rodItemId == 12011
                        && (m.rodDurability < 1 || m.rodMaxDurability != 10)
                    || m.rodItemId == 12012
                        && (m.rodDurability != 0 || m.rodMaxDurability != 0)) {
                throw new IllegalStateException("Некорректный хвост удочки S2C 5570");
            }
            // The flags are set only after the check passes.
            m.vitSaved = saved == 1;
            m.rodBroke = broke == 1;
        }
        return m;
    }
}
