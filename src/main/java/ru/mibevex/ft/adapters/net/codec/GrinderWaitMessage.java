package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/**
 * How many players are waiting. Protocol 4710.
 */
public final class GrinderWaitMessage implements IncomingMessage {
    /**
     * This is the raw count, unchecked, and may be zero.
     */
    public int person;
}
