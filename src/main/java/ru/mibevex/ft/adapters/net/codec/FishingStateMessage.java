/*
 * Mutable holder that FishingStateDecoder fills in declaration order. The rod fields at the end
 * are overwritten only when the body carries the optional rod block.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;

public final class FishingStateMessage implements IncomingMessage {
    public int status;
    public int phase;
    public long serverNow;
    public long nextReadyAt;
    public String spotId;
    public String attemptId;
    public long startAt;
    public long deadlineAt;
    public int periodMs;
    public int initialGreen;
    public int minGreen;
    public int shrinkMs;
    public int vit;
    public int bait;
    public int rewardItemId;
    public int rewardCount;
    public int outcome;
    /** Optional rod fields; kept at these defaults when the packet has no rod block. */
    public int rodItemId = 12012;
    /**
     * Without a rod block these stay 0 and the flags stay false, which matches the 12012 case the
     * decoder requires to have zero durability.
     */
    public int rodDurability;
    public int rodMaxDurability;
    public boolean vitSaved;
    public boolean rodBroke;
}
