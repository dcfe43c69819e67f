/*
 * Plain holder for the four ints that GrinderResultDecoder reads from a protocol 4709 body.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/**
 * Final per-team scores. Protocol 4709.
 */
public final class GrinderResultMessage implements IncomingMessage {
    public int blueScore;
    public int redScore;
    public int maxScore;
    public int win;
}
