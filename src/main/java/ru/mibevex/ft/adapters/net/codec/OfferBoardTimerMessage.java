package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/** Таймер доски поручений: длительность в миллисекундах. */
public final class OfferBoardTimerMessage implements IncomingMessage {
    /**
     * Signed and unchecked; can be negative.
     */
    public int millis;
}
