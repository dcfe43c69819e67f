package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/**
 * Inspire/recover counters after a boost/recover consume action. Protocol 4703.
 */
public final class GrinderBoostMessage implements IncomingMessage {
    /**
     * Both counters are raw ints from the 4703 push, with no range check.
     */
    public int inspireTimes;
    public int recoverTimes;
}
