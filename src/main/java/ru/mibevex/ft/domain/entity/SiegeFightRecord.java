/*
 * Records one siege fight as immutable values. Null names are stored as empty strings, so the name
 * getters and the winner and loser views never return null.
 */
package ru.mibevex.ft.domain.entity;

/**
 * One siege fight: attacker, defender and whether the attacker won.
 */
public final class SiegeFightRecord {

    private final long id;
    private final String attackerName;
    private final String defenderName;
    private final boolean attackerWon;

    public SiegeFightRecord(long id, String attackerName, String defenderName, boolean attackerWon) {
        this.id = id;
        this.attackerName = attackerName == null ? "" : attackerName;
        this.defenderName = defenderName == null ? "" : defenderName;
        this.attackerWon = attackerWon;
    }

    public long id() {
        return id;
    }

    public String attackerName() {
        return attackerName;
    }

    public String defenderName() {
        return defenderName;
    }

    public boolean attackerWon() {
        return attackerWon;
    }

    /**
     * Picks by the won flag: true names the attacker as winner, false the defender. loserName
     * mirrors it, so the two always take opposite sides of the fight.
     */
    public String winnerName() {
        return attackerWon ? attackerName : defenderName;
    }

    public String loserName() {
        return attackerWon ? defenderName : attackerName;
    }
}
