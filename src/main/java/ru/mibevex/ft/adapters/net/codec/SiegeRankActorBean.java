package ru.mibevex.ft.adapters.net.codec;

/** Строка списка игроков в осадном рейтинге. */
public final class SiegeRankActorBean {
    /**
     * The fields are listed in the order SiegeRankDecoder.readActors reads them.
     */
    public String actorId = "";
    public String actorName = "";
    public int con;
    public int level;
}
