package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/**
 * S2C 6000 — состояние колеса:
 * {@code actTime:long | count:int | happy:int | freeSeconds:int | itemId:int}.
 */
public final class WheelStateMessage implements IncomingMessage {

    public long actTime;
    public int count;
    public int happy;
    /** Секунд до бесплатной вкрутки. */
    public int freeSeconds;
    /**
     * Last field; nothing after it is read.
     */
    public int itemId;
}
