package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/**
 * Информация о гильдии (protocol 1500). Тело: String name, int level, int rank,
 * String master, int masterLevel, int contribute, int totalContribute, int icon,
 * int exp, int itemNum, int memberNum, String announcement, int job, int mageId,
 * int gold, int myContribute, int myTotalContribute, int mate.
 */
public final class GuildInfoDecoder implements MessageDecoder<GuildInfoMessage> {

    public static final int PROTOCOL_ID = 1500;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public GuildInfoMessage decode(ByteReader in) {
        GuildInfoMessage msg = new GuildInfoMessage();

        // Reads must follow the wire order exactly. One skipped or reordered field shifts every
        // later value, and strings take a variable number of bytes.
        msg.name = in.readUTF();
        msg.level = in.readInt();
        msg.rank = in.readInt();
        msg.master = in.readUTF();
        msg.masterLevel = in.readInt();
        msg.contribute = in.readInt();
        msg.totalContribute = in.readInt();
        msg.icon = in.readInt();
        msg.exp = in.readInt();
        msg.itemNum = in.readInt();
        msg.memberNum = in.readInt();
        msg.announcement = in.readUTF();
        msg.job = in.readInt();
        msg.mageId = in.readInt();
        msg.gold = in.readInt();
        msg.myContribute = in.readInt();
        msg.myTotalContribute = in.readInt();
        // Bytes after mate are not checked and stay unread.
        msg.mate = in.readInt();
        return msg;
    }
}
