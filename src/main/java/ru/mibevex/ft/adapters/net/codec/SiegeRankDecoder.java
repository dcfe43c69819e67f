/*
 * Decodes a 5106 reply into a SiegeRankMessage in strict wire order: the header fields, the
 * attacker list, the defender list, then the guild list. Both actor lists share one counted record
 * layout, read by readActors. Swapping the two calls would put each side's players into the other
 * list without any error.
 */
package ru.mibevex.ft.adapters.net.codec;

import java.util.List;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/** Decoder для 5106. */
public final class SiegeRankDecoder implements MessageDecoder<SiegeRankMessage> {
    public static final int PROTOCOL_ID = 5106;
    @Override public int protocolId() { return PROTOCOL_ID; }
    @Override
    public SiegeRankMessage decode(ByteReader in) {
        SiegeRankMessage m = new SiegeRankMessage();
        m.remainMs = in.readInt();
        m.ownerGuildName = in.readUTF();
        m.days = in.readInt();

        readActors(in, m.attackers);

        readActors(in, m.defenders);

        // The guild list has its own count prefix, and each entry is a name followed by an int
        // score.
        int g = in.readInt();
        for (int i = 0; i < g; i++) {
            SiegeRankGuildBean gb = new SiegeRankGuildBean();
            gb.name = in.readUTF();
            gb.score = in.readInt();
            m.guilds.add(gb);
        }
        return m;
    }

    /** Читает count, затем count записей actorId/name/con/level. */
    private void readActors(ByteReader in, List<SiegeRankActorBean> into) {
        int n = in.readInt();
        for (int i = 0; i < n; i++) {
            SiegeRankActorBean a = new SiegeRankActorBean();
            a.actorId = in.readUTF();
            a.actorName = in.readUTF();
            a.con = in.readInt();
            a.level = in.readInt();
            into.add(a);
        }
    }
}
