package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/**
 * 1513 InnLabaResult. Формат: {@code int rollCount, rollCount×(int,int,int)}
 * ; далее, если есть байты, {@code int totalCount, totalCount×(int type,int amount)}.
 * Без хвоста {@code totals} останется пустым.
 */
public final class LabaResultDecoder implements MessageDecoder<LabaResultMessage> {

    public static final int PROTOCOL_ID = 1513;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public LabaResultMessage decode(ByteReader in) {
        LabaResultMessage m = new LabaResultMessage();
        // Each roll is three ints, 12 bytes. With rolls = 2 this part takes 4 + 24 = 28 bytes.
        int rolls = in.readInt();
        for (int i = 0; i < rolls; i++) {
            m.rolls.add(new LabaResultMessage.Roll(in.readInt(), in.readInt(), in.readInt()));
        }
        // Fewer than 4 bytes left means there is no totals block, and totals stays empty.
        if (in.bytesAvailable() < 4) {
            return m;
        }
        int totals = in.readInt();
        // Stops when fewer than 8 bytes remain, so totals may hold fewer entries than the
        // announced count.
        for (int i = 0; i < totals && in.bytesAvailable() >= 8; i++) {
            m.totals.add(new LabaResultMessage.Total(in.readInt(), in.readInt()));
        }
        return m;
    }
}
