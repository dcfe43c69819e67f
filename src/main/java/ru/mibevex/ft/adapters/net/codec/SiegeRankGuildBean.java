package ru.mibevex.ft.adapters.net.codec;

/** Строка списка гильдий в осадном рейтинге. */
public final class SiegeRankGuildBean {
    /**
     * This is one guild row, which SiegeRankDecoder reads as name and then score.
     */
    public String name = "";
    public int score;
}
