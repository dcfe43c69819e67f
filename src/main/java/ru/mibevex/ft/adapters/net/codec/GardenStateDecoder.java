/*
 * Decodes garden progress: three longs (startDate, endDate, activeDate), then three ints for the
 * totals and credit points, then an int-counted list of thresholds. Each threshold is six ints
 * read in the order no, kind, page, value, status, reward. The paired statements on one line still
 * run left to right, so that order is the wire order.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

public final class GardenStateDecoder implements MessageDecoder<GardenStateMessage> {

    public static final int PROTOCOL_ID = 0xE2E;

    @Override
    public int protocolId() { return PROTOCOL_ID; }

    @Override
    public GardenStateMessage decode(ByteReader in) {
        GardenStateMessage msg = new GardenStateMessage();
        msg.startDate = in.readLong();
        msg.endDate = in.readLong();
        msg.activeDate = in.readLong();
        msg.rechargeTotal = in.readInt();
        msg.pointTotal = in.readInt();
        msg.creditPoints = in.readInt();
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            GardenThresholdBean t = new GardenThresholdBean();
            t.no = in.readInt();     t.kind = in.readInt();
            t.page = in.readInt();   t.value = in.readInt();
            t.status = in.readInt(); t.reward = in.readInt();
            msg.list.add(t);
        }
        return msg;
    }
}
