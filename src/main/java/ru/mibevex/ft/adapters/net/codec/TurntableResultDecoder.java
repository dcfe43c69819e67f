package ru.mibevex.ft.adapters.net.codec;

import java.util.List;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.domain.entity.TurntableAward;

/**
 * Декодер {@link TurntableResultMessage}. Вложенные награды разбираются рекурсивно
 * и складываются в общий плоский список.
 */
public final class TurntableResultDecoder implements MessageDecoder<TurntableResultMessage> {

    public static final int PROTOCOL_ID = 1902;

    /**
     * Лимит вложенности наград: глубже — кадр считается битым, чтобы испорченный пакет
     * не переполнил стек.
     */
    private static final int MAX_DEPTH = 8;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public TurntableResultMessage decode(ByteReader in) {
        TurntableResultMessage m = new TurntableResultMessage();
        int tierCount = in.readInt();
        for (int t = 0; t < tierCount; t++) {
            // Each top-level record starts at depth 0.
            readAward(in, m.awards, 0);
        }
        return m;
    }

    /**
     * Одна запись: 7×int шапки + {@code childCount:int} + вложенные записи. Вложенные
     * добавляются в {@code into} после родителя.
     */
    private static void readAward(ByteReader in, List<TurntableAward> into, int depth) {
        int tempId = in.readInt();
        // Header ints 2, 4, 5 and 7 are read only to move past them.
        in.readInt();
        int entId = in.readInt();
        in.readInt();
        in.readInt();
        int num = in.readInt();
        in.readInt();
        // The parent is added before its children, so the flat list is in pre-order.
        into.add(new TurntableAward(tempId, entId, num));
        int childCount = in.readInt();
        for (int i = 0; i < childCount; i++) {
            // Inside the loop: a record at depth 8 with no children is accepted; only one at depth
            // 8 that declares children throws.
            if (depth >= MAX_DEPTH) {
                // The exception leaves the partly filled message undelivered, since decode never
                // returns it.
                throw new IllegalStateException(
                        "S2C 1902: вложенность выпадов глубже " + MAX_DEPTH + " — кадр битый");
            }
            readAward(in, into, depth + 1);
        }
    }
}
