/*
 * Holds the decoded 5597 fields. The LinkedHashMap keeps points, from map id to score, in wire
 * order.
 */
package ru.mibevex.ft.adapters.net.codec;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/**
 * Guild-reputation state parsed from 5597.
 */
public final class GuildReputationMessage implements IncomingMessage {

    public int status;
    public String guildId;
    public final Map<Integer, Integer> points = new LinkedHashMap<>();
}
