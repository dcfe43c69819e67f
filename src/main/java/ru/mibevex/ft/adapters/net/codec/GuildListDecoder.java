package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/**
 * Список гильдий текущей страницы (protocol 1502). Тело: int page, int totalPage,
 * int count, по {@code count} записей {String id, String name, String creator,
 * String master, int level, int rank, int memberNum, int exp, String announcement}.
 */
public final class GuildListDecoder implements MessageDecoder<GuildListMessage> {

    public static final int PROTOCOL_ID = 1502;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public GuildListMessage decode(ByteReader in) {
        GuildListMessage msg = new GuildListMessage();

        msg.page = in.readInt();
        msg.totalPage = in.readInt();
        // Each entry holds five UTF strings and four ints, so its byte size varies with string
        // lengths. The reads below must match the wire order.
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            GuildListMessage.Entry e = new GuildListMessage.Entry();
            e.id = in.readUTF();
            e.name = in.readUTF();
            e.creator = in.readUTF();
            e.master = in.readUTF();
            e.level = in.readInt();
            e.rank = in.readInt();
            e.memberNum = in.readInt();
            e.exp = in.readInt();
            e.announcement = in.readUTF();
            // A count of 0 or less leaves entries empty.
            msg.entries.add(e);
        }
        return msg;
    }
}
