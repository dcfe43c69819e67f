package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/**
 * Result of a duel between two actors. Protocol 4702.
 */
public final class GrinderAttackResultMessage implements IncomingMessage {
    /**
     * Ids start as empty strings rather than null until the decoder overwrites them.
     */
    public String attackerId = "";
    public String defenderId = "";
    public int attackerResult;
    public int defenderResult;
}
