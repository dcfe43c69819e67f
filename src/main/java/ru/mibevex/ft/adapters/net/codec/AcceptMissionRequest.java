/*
 * Builds the outgoing request for protocol 602, which carries an NPC id and a mission id that
 * encode writes as two int32 values.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** Take an actor mission (protocol 602). */
public final class AcceptMissionRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 602;

    private final int npcId;
    private final int missionId;

    public AcceptMissionRequest(int npcId, int missionId) {
        this.npcId = npcId;
        this.missionId = missionId;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        // The npc id goes first and the mission id second, so swapping these lines changes the
        // wire layout.
        out.writeInt(npcId);
        out.writeInt(missionId);
    }
}
