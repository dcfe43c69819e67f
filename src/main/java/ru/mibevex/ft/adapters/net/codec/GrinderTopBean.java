package ru.mibevex.ft.adapters.net.codec;

/**
 * One team top-list row: ``actorId`` + display ``name`` + score/kills/dead/combo
 * numbers + ``shiqi``/``level``.
 */
public final class GrinderTopBean {
    public String actorId = "";
    public String name = "";
    public int score;
    public int kills;
    public int dead;
    public int killing;
    /**
     * shiqi and level are the last two ints of each row.
     */
    public int shiqi;
    public int level;
}
