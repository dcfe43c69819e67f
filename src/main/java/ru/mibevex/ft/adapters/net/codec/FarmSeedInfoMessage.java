package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/** 3106 — семена фермы; массив {@code tiers}. */
public final class FarmSeedInfoMessage implements IncomingMessage {
    /**
     * Starts empty, so tiers is never null, even before decoding.
     */
    public int[] tiers = new int[0];
}
