/*
 * Mutable holder for one fighter row, filled field by field by GrinderPlayersDecoder. maxHp and hp
 * are read as 64-bit longs and the other numbers as ints.
 */
package ru.mibevex.ft.adapters.net.codec;

/**
 * One fighter as announced by ``GrinderPlayersDecoder``.
 */
public final class GrinderFighterBean {
    public String actorId = "";
    public String name = "";
    public int teamId;
    public int score;
    public int killing;
    public int kills;
    public int dead;
    public int protime;
    public long maxHp;
    public long hp;
    public int honour;
    public int maxKilling;
}
