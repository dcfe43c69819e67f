/*
 * Decodes protocol 4705 into a GrinderScoreMessage: four header ints, then a counted list of
 * fights. Each fight is a long id, two names and an int winner.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/**
 * Team scores, the end-of-match time and recent completed fights. Protocol 4705.
 */
public final class GrinderScoreDecoder implements MessageDecoder<GrinderScoreMessage> {

    public static final int PROTOCOL_ID = 4705;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public GrinderScoreMessage decode(ByteReader in) {
        GrinderScoreMessage m = new GrinderScoreMessage();
        // Red comes before blue on this wire, unlike protocol 4709; swapping these two reads would
        // exchange the team scores.
        m.redScore = in.readInt();
        m.blueScore = in.readInt();
        m.totalScore = in.readInt();
        m.endTime = in.readInt();
        // A count of zero or less leaves the fights list empty.
        int n = in.readInt();
        for (int i = 0; i < n; i++) {
            GrinderFightBean f = new GrinderFightBean();
            f.id = in.readLong();
            f.attackerName = in.readUTF();
            f.defenderName = in.readUTF();
            f.winner = in.readInt();
            m.fights.add(f);
        }
        return m;
    }
}
