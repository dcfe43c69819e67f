package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/** Ответ 1915: лимит опыта Рун Звёзд. */
public final class StarKeyExpLimitMessage implements IncomingMessage {
    /**
     * This is the only value read from a 1915 reply.
     */
    public int max;
}
