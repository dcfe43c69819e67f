/*
 * Holds the fields GuildInfoDecoder reads for protocol 1500; the string fields start empty rather
 * than null.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/**
 * Информация о гильдии игрока.
 */
public final class GuildInfoMessage implements IncomingMessage {

    /** Название гильдии. */
    public String name = "";

    /** Уровень гильдии. */
    public int level;

    public int rank;

    /**
     * Starts empty so it is non-null before decoding; read as a UTF string after rank.
     */
    public String master = "";

    public int masterLevel;

    public int contribute;

    public int totalContribute;

    public int icon;

    public int exp;

    public int itemNum;

    /** Количество участников. */
    public int memberNum;

    /** Объявление гильдии. */
    public String announcement = "";

    public int job;

    public int mageId;

    public int gold;

    public int myContribute;

    public int myTotalContribute;

    /**
     * The last int of the body read by GuildInfoDecoder.
     */
    public int mate;
}
