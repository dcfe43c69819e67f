/*
 * Fills a FlowerCardMessage from one body. Records are appended in wire order, and a count of zero
 * or less leaves them empty.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/**
 * Разбирает {@code S2C 3907}:
 * {@code UTF}×2 (UID, имя) → {@code int(count, mageId)} → {@code int(num)} →
 * {@code num × (int(id), UTF(name), long(date), int(num))}.
 */
public final class FlowerCardDecoder implements MessageDecoder<FlowerCardMessage> {

    public static final int PROTOCOL_ID = 3907;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public FlowerCardMessage decode(ByteReader in) {
        FlowerCardMessage m = new FlowerCardMessage();
        m.actorId = in.readUTF();
        m.name = in.readUTF();
        m.count = in.readInt();
        m.mageId = in.readInt();
        // num is read just before the loop and bounds it. The message's count field is a separate
        // value and is not used as the number of records.
        int num = in.readInt();
        for (int i = 0; i < num; i++) {
            FlowerRecordBean r = new FlowerRecordBean();
            r.id = in.readInt();
            r.name = in.readUTF();
            r.date = in.readLong();
            r.num = in.readInt();
            m.records.add(r);
        }
        return m;
    }
}
