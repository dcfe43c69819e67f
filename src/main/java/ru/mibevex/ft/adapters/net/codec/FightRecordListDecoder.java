/*
 * Fills a FightRecordListMessage from one body: four int header fields, then an int count and that
 * many FightRecordBean entries appended to records in wire order.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/**
 * Разбирает {@code S2C 901} — список записей боёв: режим, инстанс,
 * статистика и записи.
 */
public final class FightRecordListDecoder implements MessageDecoder<FightRecordListMessage> {

    public static final int PROTOCOL_ID = 901;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public FightRecordListMessage decode(ByteReader in) {
        FightRecordListMessage m = new FightRecordListMessage();
        // The header order is fixed at mode, instanceId, totalTimes, winTimes, which makes 16
        // bytes before the record count.
        m.mode = in.readInt();
        m.instanceId = in.readInt();
        m.totalTimes = in.readInt();
        m.winTimes = in.readInt();
        int count = in.readInt();
        // Each record is an int index, two UTF strings, a long time and an int winner; a count of
        // zero or less leaves records empty.
        for (int i = 0; i < count; i++) {
            FightRecordBean r = new FightRecordBean();
            r.index = in.readInt();
            r.attacker = in.readUTF();
            r.defender = in.readUTF();
            r.time = in.readLong();
            r.winner = in.readInt();
            m.records.add(r);
        }
        return m;
    }
}
