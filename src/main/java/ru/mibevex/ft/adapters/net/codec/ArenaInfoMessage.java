package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/**
 * Arena overview — own standing, win/times counters, reward flags, list of rivals, the freeze
 * timer and the remaining refreshes (protocol 1400).
 */
public final class ArenaInfoMessage implements IncomingMessage {

    public int position;
    public int win;
    public int times;
    public int maxTimes;
    public int totalWins;
    public int totalTimes;
    /**
     * Fixed at five because the decoder reads one int per slot with no length prefix.
     */
    public final int[] winReward = new int[5];
    public int rankReward;

    public final List<ArenaRivalBean> rivals = new ArrayList<>();

    public int freezeLeft;
    public int refreshLeft;
}
