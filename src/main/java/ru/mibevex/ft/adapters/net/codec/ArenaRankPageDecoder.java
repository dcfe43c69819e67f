/*
 * Turns a protocol 1408 payload into an ArenaRankPageMessage: two page numbers, a row count, then
 * that many rank rows read in a fixed order, each appended to the message's list.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

public final class ArenaRankPageDecoder implements MessageDecoder<ArenaRankPageMessage> {

    public static final int PROTOCOL_ID = 1408;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public ArenaRankPageMessage decode(ByteReader in) {
        ArenaRankPageMessage message = new ArenaRankPageMessage();
        message.page = in.readInt();
        message.maxPage = in.readInt();
        // The count is a signed int used only as the loop bound, so zero or a negative value
        // leaves the row list empty.
        int rows = in.readInt();
        for (int index = 0; index < rows; index++) {
            ArenaRankBean row = new ArenaRankBean();
            // Each read advances the reader, so the field order must match the wire order exactly;
            // reordering one read shifts every field after it.
            row.ranking = in.readInt();
            row.actorId = in.readUTF();
            row.name = in.readUTF();
            row.level = in.readInt();
            row.power = in.readInt();
            row.job = in.readInt();
            row.role = in.readInt();
            row.postLevel = in.readInt();
            row.totalWins = in.readInt();
            row.totalTimes = in.readInt();
            row.guildName = in.readUTF();
            message.rows.add(row);
        }
        return message;
    }
}
