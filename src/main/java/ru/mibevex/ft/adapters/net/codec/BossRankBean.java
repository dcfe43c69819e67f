package ru.mibevex.ft.adapters.net.codec;

/** Строка рейтинга урона по боссу. */
public final class BossRankBean {
    /**
     * The empty-string defaults keep id and name non-null until they are decoded.
     */
    public String id = "";
    public String name = "";
    /** Урон по боссу. */
    public long damageHp;
}
