package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/**
 * Incoming 1204 — payload {@code int} step + {@code int} money type.
 */
public final class InnGameChangeCardMessage implements IncomingMessage {

    /**
     * Set by InnGameChangeCardDecoder in this field order.
     */
    public int step;
    public int moneyType;
}
