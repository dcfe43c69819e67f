/*
 * Decodes the protocol 4713 daily-state body into a GrinderDailyStateMessage and returns null when
 * the layout or a value fails a check. After a leading byte of 1 it reads server, day, selected
 * and consumed. Then come exactly two windows, each two longs and a byte, followed by the eligible
 * flag and a reason byte. Reader exceptions of the two caught kinds also produce null.
 */
package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.domain.entity.GrinderDailyState;

public final class GrinderDailyStateDecoder implements MessageDecoder<GrinderDailyStateMessage> {
    public static final int PROTOCOL_ID = 4713;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public GrinderDailyStateMessage decode(ByteReader input) {
        try {
            if (input.readUnsignedByte() != 1) return null;
            long server = input.readLong();
            int day = input.readInt();
            long selected = input.readLong();
            long consumed = input.readLong();
            int count = input.readUnsignedByte();
            // The window count must be exactly 2; any other count rejects the packet before any
            // window is read.
            if (count != 2) return null;
            List<GrinderDailyState.Window> windows = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                windows.add(new GrinderDailyState.Window(input.readLong(), input.readLong(), input.readUnsignedByte()));
            }
            int eligible = input.readUnsignedByte();
            int reason = input.readUnsignedByte();
            // eligible must be 0 or 1 and no bytes may remain. For example, eligible 2 returns
            // null and eligible 1 becomes true.
            return eligible <= 1 && input.bytesAvailable() == 0
                    ? new GrinderDailyStateMessage(new GrinderDailyState(server, day, selected, consumed, windows,
                    eligible == 1, reason))
                    : null;
        } catch (IllegalArgumentException | IllegalStateException exception) {
            return null;
        }
    }
}
