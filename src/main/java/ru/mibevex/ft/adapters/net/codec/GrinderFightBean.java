package ru.mibevex.ft.adapters.net.codec;

/**
 * One completed between-actors duel shown in the live score panel; ``id`` is the
 * value sent in ``GrinderFightViewRequest`` to replay it.
 */
public final class GrinderFightBean {
    public long id;
    public String attackerName = "";
    public String defenderName = "";
    /**
     * winner is kept as the raw int. Its values are not checked.
     */
    public int winner;
}
