/*
 * Result of DarkWorldStateDecoder. bonus is a fixed array that the decoder fills in place, so
 * BONUS_COUNT also sets how many bonus ints are read.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/** S2C 5503: актуальное состояние Тёмного мира. */
public final class DarkWorldStateMessage implements IncomingMessage {

    public static final int BONUS_COUNT = 10;

    public int cat;
    public int level;
    public int pointsToNext;
    public final int[] bonus = new int[BONUS_COUNT];
    public int freeMinutesLeft;
    public int darkOnline;
}
