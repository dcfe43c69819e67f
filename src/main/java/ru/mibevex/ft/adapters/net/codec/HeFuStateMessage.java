package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/**
 * Incoming 3612: a remaining time, a total, and a list of tiers, each with a
 * state flag.
 */
public final class HeFuStateMessage implements IncomingMessage {

    public long remaining;
    public int total;
    /**
     * Tiers in wire order, each holding an id and a state int.
     */
    public final List<HeFuTierBean> list = new ArrayList<>();
}
