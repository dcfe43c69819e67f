/*
 * Decodes farm frame 3100 into a list of plots plus silver and gold timers, normalising each plot
 * as it is read. The plot type is cleared below raw state 2, and a running timer forces state 3.
 * The plot just after the last one with a positive state is marked purchasable.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/**
 * S→C 3100 — состояние фермы. Кадр: {@code int count + count×{int type,int state,int time}
 * + int silverTime + int goldTime}. Грядку сразу за последней с {@code state>0} помечаем
 * как доступную для покупки — {@code state=-1}.
 */
public final class FarmInfoDecoder implements MessageDecoder<FarmInfoMessage> {

    public static final int PROTOCOL_ID = 3100;

    private static final int CAN_UNLOCK = -1;
    private static final int GROWING = 3;
    private static final int MIN_STATE_WITH_SEED = 2;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public FarmInfoMessage decode(ByteReader in) {
        FarmInfoMessage m = new FarmInfoMessage();
        int count = in.readInt();
        int lastBusy = -1;
        for (int i = 0; i < count; i++) {
            FarmLandBean land = new FarmLandBean();
            land.type = in.readInt();
            land.state = in.readInt();
            land.time = in.readInt();
            // Checked on the raw state before the timer override below, so a plot with state 1 and
            // a running timer ends with type -1 and state 3.
            if (land.state < MIN_STATE_WITH_SEED) {
                land.type = -1;
            }
            if (land.time > 0) {
                land.state = GROWING;
            }
            if (land.state > 0) {
                lastBusy = i;
            }
            m.list.add(land);
        }

        m.silverTime = in.readInt();
        m.goldTime = in.readInt();

        // With states 3, 1, 0, 0, lastBusy is 1, so plot 2 becomes -1. An empty list or an
        // all-busy list makes forSale equal the size, and nothing is marked.
        int forSale = lastBusy + 1;
        if (forSale < m.list.size()) {
            m.list.get(forSale).state = CAN_UNLOCK;
        }
        return m;
    }
}
