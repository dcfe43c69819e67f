/*
 * Decodes a 5308 rating page into a GmgRankPageMessage. It reads the page number, the page count
 * and our own rank, then a counted list of rows, each read field by field into a GmgRankRowBean.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/** Decodes {@code 5308} — a page of the GMG rating. */
public final class GmgRankPageDecoder implements MessageDecoder<GmgRankPageMessage> {

    public static final int PROTOCOL_ID = 5308;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public GmgRankPageMessage decode(final ByteReader in) {
        final GmgRankPageMessage m = new GmgRankPageMessage();
        m.page = in.readInt();
        m.maxPage = in.readInt();
        m.myRank = in.readInt();
        // The row count follows the three header ints. A zero or negative count leaves m.rows
        // empty.
        final int rows = in.readInt();
        for (int i = 0; i < rows; i++) {
            final GmgRankRowBean row = new GmgRankRowBean();
            row.ranking = in.readInt();
            row.actorId = in.readUTF();
            row.name = in.readUTF();
            row.serverId = in.readUTF();
            row.serverName = in.readUTF();
            row.guildName = in.readUTF();
            row.job = in.readInt();
            row.level = in.readInt();
            row.value = in.readLong();
            row.totalWins = in.readInt();
            row.totalTimes = in.readInt();
            // Rows are appended in wire order, so the list keeps the server's order.
            m.rows.add(row);
        }
        return m;
    }
}
