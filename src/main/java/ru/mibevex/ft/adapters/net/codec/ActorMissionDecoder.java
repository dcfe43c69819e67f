/*
 * Decodes protocol 601 in three sections that must be read in order: the missions with their step
 * triples, the available mission ids, then one next main mission id.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/**
 * Mission state (protocol 601): the active missions with their step progress, the currently
 * available mission ids and the next main mission id.
 */
public final class ActorMissionDecoder implements MessageDecoder<ActorMissionMessage> {

    public static final int PROTOCOL_ID = 601;

    /** Each step's progress wire entry is three int32. */
    private static final int STEP_STATE_FIELDS = 3;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public ActorMissionMessage decode(ByteReader in) {
        ActorMissionMessage message = new ActorMissionMessage();

        // The mission and step counts are unsigned bytes, each capped at 255, while the available
        // count below is an int32.
        int activeCount = in.readUnsignedByte();
        for (int i = 0; i < activeCount; i++) {
            ActorMissionBean mission = new ActorMissionBean();
            mission.missionId = in.readInt();
            mission.state = in.readUnsignedByte();

            int stepCount = in.readUnsignedByte();
            for (int step = 0; step < stepCount; step++) {
                // A new array is made for each step, so no two progress entries share storage.
                int[] triple = new int[STEP_STATE_FIELDS];
                for (int field = 0; field < STEP_STATE_FIELDS; field++) {
                    triple[field] = in.readInt();
                }
                mission.progress.add(triple);
            }
            message.missions.add(mission);
        }

        // A count of zero or less leaves available empty, and each id is boxed into an Integer.
        int availableCount = in.readInt();
        for (int i = 0; i < availableCount; i++) {
            message.available.add(in.readInt());
        }

        // This field is always read, so the NO_MISSION default of -1 remains only if the wire
        // itself carries -1.
        message.nextMainMission = in.readInt();
        return message;
    }
}
