package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/**
 * S→C 3200 — частичное обновление достижений (тот же код, что держит HeldFrames.ACHIEVEMENT).
 * Payload: {@code int n · n×{int id, int value}}; value 1 — достижение получено.
 */
public final class AchievementRefreshDecoder implements MessageDecoder<AchievementRefreshMessage> {

    public static final int PROTOCOL_ID = 3200;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public AchievementRefreshMessage decode(ByteReader in) {
        // A zero or negative count gives two empty arrays.
        int count = Math.max(0, in.readInt());
        int[] ids = new int[count];
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            ids[i] = in.readInt();
            values[i] = in.readInt();
        }
        return new AchievementRefreshMessage(ids, values);
    }
}
