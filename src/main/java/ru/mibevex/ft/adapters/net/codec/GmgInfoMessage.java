/*
 * Holds the decoded GMG info reply as plain public fields. Strings start empty, and rivals is a
 * final list that a decoder must fill in place rather than replace.
 */
package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.net.IncomingMessage;

public final class GmgInfoMessage implements IncomingMessage {

    public int season;

    public int open;

    public int totalWins;

    public int totalTimes;

    public int rankReward;

    public long credits;

    public long prizeMs;

    public long cooldownMs;

    public int position;

    public int times;

    public int maxTimes;

    public int purchases;

    public int maxPurchases;

    public int clearCost;

    public int nextBuyCost;

    public String serverId = "";

    public String serverName = "";

    public final List<GmgRivalBean> rivals = new ArrayList<>();
}
