/*
 * Plain value holder for one strike target, with every field final and set once in the
 * constructor.
 */
package ru.mibevex.ft.domain.entity;

/**
 * Цель удара в ходе: остаток HP, {@code sing} и флаги крит/уклон/ответный удар/блок.
 */
public final class BattleTarget {

    private final int teamId;
    private final int roleId;
    /** Остаток HP. */
    private final long hp;
    private final int sing;

    /**
     * The four flags are independent; nothing stops, say, crit and evade from both being true.
     */
    private final boolean crit;
    private final boolean evade;
    private final boolean counter;
    private final boolean block;

    /**
     * counterHp is stored regardless of the counter flag; the constructor does not tie the two
     * together.
     */
    private final long counterHp;

    public BattleTarget(int teamId, int roleId, long hp, int sing,
                        boolean crit, boolean evade, boolean counter, boolean block,
                        long counterHp) {
        this.teamId = teamId;
        this.roleId = roleId;
        this.hp = hp;
        this.sing = sing;
        this.crit = crit;
        this.evade = evade;
        this.counter = counter;
        this.block = block;
        this.counterHp = counterHp;
    }

    public int teamId() { return teamId; }
    public int roleId() { return roleId; }
    public long hp() { return hp; }
    public int sing() { return sing; }
    public boolean crit() { return crit; }
    public boolean evade() { return evade; }
    public boolean counter() { return counter; }
    public boolean block() { return block; }
    public long counterHp() { return counterHp; }
}
