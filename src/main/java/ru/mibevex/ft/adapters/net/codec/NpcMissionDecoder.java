/*
 * Reads the protocol 600 list as a byte count of NPCs. Each NPC has an int id, a byte flag and a
 * byte mission count, followed by that many pairs of an int mission id and a byte flag, each
 * stored as an int[2]. Both counts are unsigned bytes, so each is at most 255. Nothing is
 * validated, and null is never returned.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/**
 * Декодер списка NPC с их миссиями (протокол 600): каждый NPC несёт список пар (миссия, флаг).
 */
public final class NpcMissionDecoder implements MessageDecoder<NpcMissionMessage> {

    public static final int PROTOCOL_ID = 600;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public NpcMissionMessage decode(ByteReader in) {
        NpcMissionMessage msg = new NpcMissionMessage();
        int count = in.readUnsignedByte();
        for (int i = 0; i < count; i++) {
            NpcMissionBean npc = new NpcMissionBean();
            npc.npcId = in.readInt();
            npc.flag = in.readUnsignedByte();
            int missions = in.readUnsignedByte();
            for (int j = 0; j < missions; j++) {
                // Java evaluates the array initializer left to right, so the int is read before
                // the byte, matching the wire: index 0 holds the mission and index 1 the flag.
                int[] pair = { in.readInt(), in.readUnsignedByte() };
                npc.missions.add(pair);
            }
            msg.npcs.add(npc);
        }
        return msg;
    }
}
