/*
 * Decodes a 5313 reply into a GmgOpponentMessage in three parts: header fields, then two stat
 * arrays filled by the same readStats helper, then an optional list of enemy members. The stat
 * arrays arrive in a fixed order, teams first and myTeams second, so the two readStats calls must
 * not be swapped.
 */
package ru.mibevex.ft.adapters.net.codec;

import java.util.List;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/** Decodes {@code 5313} — an opponent's (and our own) team composition. */
public final class GmgOpponentDecoder implements MessageDecoder<GmgOpponentMessage> {

    public static final int PROTOCOL_ID = 5313;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public GmgOpponentMessage decode(final ByteReader in) {
        final GmgOpponentMessage m = new GmgOpponentMessage();
        m.actorId = in.readUTF();
        m.name = in.readUTF();
        m.serverId = in.readUTF();
        m.serverName = in.readUTF();
        m.level = in.readInt();
        m.value = in.readLong();
        readStats(in, m.teams);
        readStats(in, m.myTeams);
        // The enemy member list is optional: the reply may end after the stat arrays.
        if (in.bytesAvailable() < 4) {
            return m;
        }
        final int members = in.readInt();
        for (int i = 0; i < members; i++) {
            final GmgOpponentMemberBean b = new GmgOpponentMemberBean();
            b.slot = in.readUnsignedByte();
            b.position = in.readUnsignedByte();
            b.mageId = in.readInt();
            b.name = in.readUTF();
            b.level = in.readInt();
            b.value = in.readLong();
            m.enemyMembers.add(b);
        }
        return m;
    }

    /**
     * Reads a count and then that many fixed-layout stat records, appending each to the caller's
     * list. A count of zero or below adds nothing.
     */
    private static void readStats(final ByteReader in, final List<GmgTeamStatBean> out) {
        final int count = in.readInt();
        for (int i = 0; i < count; i++) {
            final GmgTeamStatBean b = new GmgTeamStatBean();
            b.slot = in.readUnsignedByte();
            b.roleCount = in.readInt();
            b.value = in.readLong();
            b.atk = in.readLong();
            b.def = in.readLong();
            b.hp = in.readLong();
            b.mnd = in.readInt();
            b.dex = in.readInt();
            b.intellect = in.readInt();
            b.speed = in.readInt();
            b.hit = in.readInt();
            out.add(b);
        }
    }
}
