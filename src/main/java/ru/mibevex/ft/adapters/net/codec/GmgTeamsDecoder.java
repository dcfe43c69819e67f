/*
 * Decodes a 5310 reply into a GmgTeamsMessage. It reads a total value, then a counted list of
 * teams, each with fixed stats followed by its own counted member list.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/** Decodes {@code 5310} — our teams and the total team power. */
public final class GmgTeamsDecoder implements MessageDecoder<GmgTeamsMessage> {

    public static final int PROTOCOL_ID = 5310;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public GmgTeamsMessage decode(final ByteReader in) {
        final GmgTeamsMessage m = new GmgTeamsMessage();
        m.totalValue = in.readLong();
        final int teams = in.readInt();
        for (int i = 0; i < teams; i++) {
            final GmgTeamBean team = new GmgTeamBean();
            // slot is a single unsigned byte, from 0 to 255.
            team.slot = in.readUnsignedByte();
            team.value = in.readLong();
            team.atk = in.readLong();
            team.def = in.readLong();
            team.hp = in.readLong();
            team.speed = in.readInt();
            team.hit = in.readInt();
            // The member count follows hit within each team, so team size varies. For example,
            // members = 3 reads three int-byte-byte entries before the next team's slot byte.
            final int members = in.readInt();
            for (int j = 0; j < members; j++) {
                final GmgTeamMemberBean mb = new GmgTeamMemberBean();
                mb.roleId = in.readInt();
                mb.position = in.readUnsignedByte();
                mb.isMain = in.readUnsignedByte();
                team.members.add(mb);
            }
            m.teams.add(team);
        }
        return m;
    }
}
