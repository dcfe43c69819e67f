package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/**
 * Разбирает {@code S2C 5000}.
 * Структура: {@code int count} → до {@code count} строк по не более чем 10 {@code int};
 * разбор останавливается, когда в буфере не осталось целого {@code int}.
 */
public final class FightPointDecoder implements MessageDecoder<FightPointMessage> {

    public static final int PROTOCOL_ID = 5000;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public FightPointMessage decode(ByteReader in) {
        FightPointMessage m = new FightPointMessage();
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            // Each row takes up to 10 ints from what is left. With 28 bytes left a row gets 7
            // values, so the last row may be short.
            int canRead = Math.min(10, in.bytesAvailable() / Integer.BYTES);
            // Stops early when fewer than 4 bytes remain, so a count larger than the data ends the
            // loop instead of reading further.
            if (canRead <= 0) {
                break;
            }
            int[] row = new int[canRead];
            for (int r = 0; r < canRead; r++) {
                row[r] = in.readInt();
            }
            m.rows.add(row);
        }
        return m;
    }
}
