package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/**
 * Ответ protocol 305 — слепок состояния персонажа игрока.
 */
public final class PlayerInfoMessage implements IncomingMessage {

    /** Тип первого билета таверны в блоке. */
    public static final int FIRST_TICKET_TYPE = 51;

    /** Количество цветов билетов таверны. */
    public static final int TAVERN_TICKET_COLORS = 6;

    /**
     * Filled in decode order. Tail fields stay 0 when the packet ends early.
     */
    public int gold;
    public long silver;
    public int energy;
    public int vip;
    public int crystal;
    public int giftEnable;
    public int jobEnable;
    public int upgradeTime;
    public int upgradeEnable;
    /** Гифт-флаги нового игрока. */
    public int firstGiftFlag;
    /**
     * The gift flags are read as unsigned bytes, so each holds 0 to 255.
     */
    public int lv5GiftFlag;
    public int lv10GiftFlag;
    public int honor;
    public int maxGoldAgo;
    /** Уровень гильдии; 0 — без гильдии. */
    public int guildLevel;
    public int liquan;
    public int jifen;
    /** Только в длинном хвосте. */
    public int mate;
    /** Дополнительные гифт-флаги; только в длинном хвосте. */
    public int firstGiftFlag2;
    /**
     * Read together with firstGiftFlag2, so both are present or both stay 0.
     */
    public int firstGiftFlag3;
    /** Id и имя гильдии, только когда у игрока есть гильдия. Пустые, иначе. */
    public String guildId = "";
    public String guildName = "";
    /**
     * Счётчики билетов таверны начиная с {@link #FIRST_TICKET_TYPE}, по цвету; длина {@value
     * #TAVERN_TICKET_COLORS}.
     */
    public int[] tickets = new int[TAVERN_TICKET_COLORS];
}
