/*
 * Reads protocol 5103 as two counted sections back to back, NPC entries and then fight entries.
 * The fights count sits right after the last NPC, so each loop must consume its entries fully and
 * in order.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/** protocolId 5103: NPC осады и поединки осады. */
public final class SiegeNpcsDecoder implements MessageDecoder<SiegeNpcsMessage> {
    public static final int PROTOCOL_ID = 5103;

    @Override public int protocolId() { return PROTOCOL_ID; }

    @Override public SiegeNpcsMessage decode(ByteReader in) {
        SiegeNpcsMessage m = new SiegeNpcsMessage();
        // Neither count is bounded; zero or negative skips its loop.
        int npcs = in.readInt();
        for (int i = 0; i < npcs; i++) {
            SiegeNpcBean npc = new SiegeNpcBean();
            npc.npcId = in.readUTF();
            npc.hp = in.readLong();
            npc.maxHp = in.readLong();
            m.npcs.add(npc);
        }
        int fights = in.readInt();
        for (int i = 0; i < fights; i++) {
            SiegeFightBean f = new SiegeFightBean();
            f.id = in.readLong();
            f.attackerName = in.readUTF();
            f.defenderName = in.readUTF();
            f.winner = in.readInt();
            m.fights.add(f);
        }
        return m;
    }
}
