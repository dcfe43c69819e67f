/*
 * Decodes seed frame 3106 into an int array, trusting the declared count only when it fits in the
 * bytes that remain after the count itself.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/**
 * S→C 3106 — информация о семенах фермы: {@code int count + count×int}.
 * Некорректный {@code count} ограничивается числом целых int в оставшемся payload.
 */
public final class FarmSeedInfoDecoder implements MessageDecoder<FarmSeedInfoMessage> {

    public static final int PROTOCOL_ID = 3106;

    private static final int TIER_BYTES = 4;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public FarmSeedInfoMessage decode(ByteReader in) {
        FarmSeedInfoMessage m = new FarmSeedInfoMessage();
        int declared = in.readInt();
        // Each entry takes 4 bytes, so 10 declared with 12 bytes left gives max 3 and only three
        // entries are read; a negative count also falls back to max.
        int max = in.bytesAvailable() / TIER_BYTES;
        int count = declared = declared >= 0 && declared <= max ? declared : max;
        m.tiers = new int[Math.max(count, 0)];
        for (int index = 0; index < m.tiers.length; index++) {
            m.tiers[index] = in.readInt();
        }
        return m;
    }
}
