package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/**
 * Состояние баффов гильдии (protocol 1515). Тело: int count, по {@code count} записей
 * {int id, int time, int add, int buy}. Необязательный хвост: байт {@code rulesVersion}.
 */
public final class GuildBuffsDecoder implements MessageDecoder<GuildBuffsMessage> {

    public static final int PROTOCOL_ID = 1515;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public GuildBuffsMessage decode(ByteReader in) {
        GuildBuffsMessage msg = new GuildBuffsMessage();

        int count = in.readInt();
        // Each record is four ints, 16 bytes. A count of 0 or less yields an empty list.
        for (int i = 0; i < count; i++) {
            GuildBuffsMessage.Record r = new GuildBuffsMessage.Record();
            r.id = in.readInt();
            r.time = in.readInt();
            r.add = in.readInt();
            r.buy = in.readInt();
            msg.records.add(r);
        }
        /* необязательный хвост: версия правил */
        if (in.bytesAvailable() > 0) {
            msg.rulesVersion = in.readUnsignedByte();
        }
        return msg;
    }
}
