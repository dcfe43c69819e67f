/*
 * Immutable record of one fight: an id, the attacker and defender names, and whether the attacker
 * won, with null names stored as empty strings.
 */
package ru.mibevex.ft.domain.entity;

/** Итог одного поединка. */
public final class GrinderFight {

    private final long id;
    private final String attackerName;
    private final String defenderName;
    /**
     * False means the defender won the fight.
     */
    private final boolean attackerWon;

    public GrinderFight(long id, String attackerName, String defenderName, boolean attackerWon) {
        this.id = id;
        this.attackerName = attackerName == null ? "" : attackerName;
        this.defenderName = defenderName == null ? "" : defenderName;
        this.attackerWon = attackerWon;
    }

    public long id() { return id; }
    public String attackerName() { return attackerName; }
    public String defenderName() { return defenderName; }
    public boolean attackerWon() { return attackerWon; }
}
