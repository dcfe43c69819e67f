package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/**
 * S→C 1600 — данные страницы «Известность». Payload:
 * <pre>
 * int fame · int fameId · int rank · int mLen · mLen×{int missionId, int count}
 * · int wolfPoint · int canUpLevel
 * </pre>
 * Пустая {@code missions[]} значит «миссий нет».
 */
public final class FameInfoDecoder implements MessageDecoder<FameInfoMessage> {

    public static final int PROTOCOL_ID = 1600;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public FameInfoMessage decode(ByteReader in) {
        FameInfoMessage m = new FameInfoMessage();
        m.fame = in.readInt();
        m.fameId = in.readInt();
        m.rank = in.readInt();
        // A zero or negative count skips the loop and leaves missions empty.
        int missionCount = in.readInt();
        for (int i = 0; i < missionCount; i++) {
            int missionId = in.readInt();
            int progress = in.readInt();
            // A repeated missionId overwrites the earlier progress but keeps its original position
            // in the map.
            m.missions.put(missionId, progress);
        }
        // Read only after the whole mission list.
        m.wolfPoint = in.readInt();
        m.canUpLevel = in.readInt();
        return m;
    }
}
