package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/**
 * Страница таблицы участников гильдии (protocol 1506). Тело: int page, int totalPage,
 * int count, по {@code count} записей {String id, String name, int mageId, int online,
 * int sex, int job, int level, int dailyContribute, int totalContribute}.
 */
public final class GuildMemberDecoder implements MessageDecoder<GuildMemberMessage> {

    public static final int PROTOCOL_ID = 1506;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public GuildMemberMessage decode(ByteReader in) {
        GuildMemberMessage msg = new GuildMemberMessage();

        msg.page = in.readInt();
        msg.totalPage = in.readInt();
        int count = in.readInt();
        // A count of 0 or less leaves entries empty.
        for (int i = 0; i < count; i++) {
            msg.entries.add(member(in));
        }
        return msg;
    }

    /** Одна запись участника. Переиспользуется {@link GuildCaptainDecoder}. */
    static GuildMemberMessage.Entry member(ByteReader in) {
        GuildMemberMessage.Entry e = new GuildMemberMessage.Entry();
        e.id = in.readUTF();
        e.name = in.readUTF();
        e.mageId = in.readInt();
        // online, sex and job are full ints here, unlike the single online byte in 5594.
        e.online = in.readInt();
        e.sex = in.readInt();
        e.job = in.readInt();
        e.level = in.readInt();
        e.dailyContribute = in.readInt();
        e.totalContribute = in.readInt();
        return e;
    }
}
