package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/**
 * Энергия S2C 2700: {@code vit:int | buyTimes:int}. {@code vit} — текущая энергия;
 * {@code buyTimes} — счётчик покупок энергии.
 */
public final class VitMessage implements IncomingMessage {

    /**
     * Both are overwritten on every decode.
     */
    public int vit;
    public int buyTimes;
}
