package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/**
 * Разбирает {@code S2C 3605}: ранг ({@code int}), дедлайн подарка ({@code long}),
 * готовность главного ({@code int}), доступность подарка ({@code int}).
 */
public final class FightActivityDecoder implements MessageDecoder<FightActivityMessage> {

    public static final int PROTOCOL_ID = 3605;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public FightActivityMessage decode(ByteReader in) {
        FightActivityMessage m = new FightActivityMessage();
        // Fields are read in wire order, 4 + 8 + 4 + 4 = 20 bytes. Reordering any read shifts
        // every later field.
        m.rank = in.readInt();
        m.deadline = in.readLong();
        m.mainReady = in.readInt();
        m.canClaim = in.readInt();
        return m;
    }
}
