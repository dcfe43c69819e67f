package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/** Mission state — active missions and the available ones (protocol 601). */
public final class ActorMissionMessage implements IncomingMessage {

    /** Id meaning that no next mission is known. */
    public static final int NO_MISSION = -1;

    public final List<ActorMissionBean> missions = new ArrayList<>();
    /**
     * Mission ids in wire order, stored boxed.
     */
    public final List<Integer> available = new ArrayList<>();
    /**
     * Stays NO_MISSION only until decoded; ActorMissionDecoder always overwrites it.
     */
    public int nextMainMission = NO_MISSION;
}
