package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/**
 * Team scores, the end-of-match time and recent completed fights. Protocol 4705.
 */
public final class GrinderScoreMessage implements IncomingMessage {
    public int redScore;
    public int blueScore;
    public int totalScore;
    /**
     * endTime is the raw int from the wire, with no conversion.
     */
    public int endTime;
    public final List<GrinderFightBean> fights = new ArrayList<>();
}
