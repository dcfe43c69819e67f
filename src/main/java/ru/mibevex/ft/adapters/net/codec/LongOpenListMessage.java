package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;

public final class LongOpenListMessage implements IncomingMessage {
    public static final int SCREEN_CASH_GIFT = 1;
    public static final int SCREEN_XIAOFEI = 2;
    /**
     * This is the raw count from the packet and is not checked against the body.
     */
    public int count;
    /** Первый ключ задаёт экран: 1 — подарки, 2 — Xiaofei. При пустом списке остаётся 0. */
    public int screen;
}
