/*
 * Decodes the S2C 3609 XiaoFei state, whose id XiaoFeiRequest shares: three long dates, an int
 * totalExpense, then a count of tiers, each read as id and status.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/** Декодер {@link XiaoFeiStateMessage}. */
public final class XiaoFeiStateDecoder implements MessageDecoder<XiaoFeiStateMessage> {

    public static final int PROTOCOL_ID = 3609;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public XiaoFeiStateMessage decode(ByteReader in) {
        XiaoFeiStateMessage m = new XiaoFeiStateMessage();
        m.startDate = in.readLong();
        m.endDate = in.readLong();
        m.activeDate = in.readLong();
        m.totalExpense = in.readInt();
        int count = in.readInt();
        // A zero or negative count leaves the list empty; count 2 reads four ints and adds two
        // beans in packet order.
        for (int i = 0; i < count; i++) {
            XiaoFeiTierBean t = new XiaoFeiTierBean();
            t.id = in.readInt();
            t.status = in.readInt();
            m.list.add(t);
        }
        return m;
    }
}
