package ru.mibevex.ft.domain.entity;

/**
 * Запись о поединке из истории арены: номер, нападавший, защищавшийся, время и исход.
 * {@code null} в именах заменяется пустой строкой.
 */
public final class ArenaFightRecord {
    private final int index;
    private final String attacker;
    private final String defender;
    private final long time;
    private final boolean attackerWon;

    /**
     * index and time are stored unchecked. attackerWon false means the defender won.
     */
    public ArenaFightRecord(int index, String attacker, String defender, long time, boolean attackerWon) {
        this.index = index;
        // Both null checks give "", so attacker() and defender() never return null.
        this.attacker = attacker == null ? "" : attacker;
        this.defender = defender != null ? defender : "";
        this.time = time;
        this.attackerWon = attackerWon;
    }

    public int index() {
        return index;
    }

    public String attacker() {
        return attacker;
    }

    public String defender() {
        return defender;
    }

    public long time() {
        return time;
    }

    public boolean attackerWon() {
        return attackerWon;
    }
}
