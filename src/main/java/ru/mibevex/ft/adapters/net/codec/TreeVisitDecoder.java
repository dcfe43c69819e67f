/*
 * Decodes the S2C 706 watering history into TreeVisitMessage: the page and maxPage ints, then a
 * count of records, each a name, an exp and a time.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/** Декодер {@link TreeVisitMessage}. */
public final class TreeVisitDecoder implements MessageDecoder<TreeVisitMessage> {

    public static final int PROTOCOL_ID = 706;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public TreeVisitMessage decode(ByteReader in) {
        TreeVisitMessage m = new TreeVisitMessage();
        m.page = in.readInt();
        m.maxPage = in.readInt();
        int size = in.readInt();
        // A zero or negative size leaves the list empty; size 2 reads two UTF, int and long
        // triples and adds them in packet order.
        for (int i = 0; i < size; i++) {
            TreeWaterRecordBean bean = new TreeWaterRecordBean();
            bean.name = in.readUTF();
            bean.exp = in.readInt();
            bean.time = in.readLong();
            m.list.add(bean);
        }
        return m;
    }
}
