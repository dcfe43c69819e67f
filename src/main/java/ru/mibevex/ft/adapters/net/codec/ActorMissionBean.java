package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

/** State of one active mission. */
public final class ActorMissionBean {

    public int missionId;
    /**
     * Decoded from one unsigned byte, so 0 to 255.
     */
    public int state;

    /** Step progress entries, three int32 per step. */
    public final List<int[]> progress = new ArrayList<>();
}
