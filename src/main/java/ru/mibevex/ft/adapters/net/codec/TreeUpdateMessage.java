package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/**
 * Информация о дереве S2C 703: {@code ownerId:UTF | ownerName:UTF | level:int | exp:int |
 * waterCount:int | getCount:int | coldTime:int}.
 */
public final class TreeUpdateMessage implements IncomingMessage {

    /**
     * Null until decoded; the decoder sets every field.
     */
    public String ownerId;
    public String ownerName;
    public int level;
    public int exp;
    public int waterCount;
    public int getCount;
    /** Время охлаждения. */
    public int coldTime;
}
