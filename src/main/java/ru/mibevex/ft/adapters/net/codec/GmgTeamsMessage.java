package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/** 5310 — list of our teams and the total team power. */
public final class GmgTeamsMessage implements IncomingMessage {

    public long totalValue;

    /**
     * Teams in the order received. It is empty when the count is zero.
     */
    public final List<GmgTeamBean> teams = new ArrayList<>();
}
