package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/**
 * S2C 335: полученные VIP-уровни: {@code n:int | n × level:int}.
 */
public final class VipAwardListMessage implements IncomingMessage {

    /**
     * Never null; empty when no levels arrive.
     */
    public int[] levels = new int[0];
}
