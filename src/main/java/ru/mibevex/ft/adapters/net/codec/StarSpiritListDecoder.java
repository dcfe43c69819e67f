package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.domain.entity.StarSpirit;

/**
 * S→C 1914 — список духов: {@code int n · n×(7×int)} в порядке конструктора {@link StarSpirit}
 * (id, level, nowSoul, actGrow, unitGrow, state, fightProbability).
 */
public final class StarSpiritListDecoder implements MessageDecoder<StarSpiritListMessage> {
    public static final int PROTOCOL_ID = 1914;

    @Override public int protocolId() { return PROTOCOL_ID; }

    @Override
    public StarSpiritListMessage decode(ByteReader in) {
        StarSpiritListMessage m = new StarSpiritListMessage();
        int n = in.readInt();
        for (int i = 0; i < n; i++) {
            m.spirits.add(new StarSpirit(
                    in.readInt(), in.readInt(), in.readInt(), in.readInt(),
                    in.readInt(), in.readInt(), in.readInt()));
        }
        return m;
    }
}
