/*
 * Immutable aggregate figures for one slot: a role count plus value, atk, def, hp, mnd, dex,
 * intellect, speed and hit. GmgOpponent keeps lists of these and looks them up by slot.
 */
package ru.mibevex.ft.domain.entity;

public final class GmgTeamStat {

    private final int slot;

    private final int roleCount;

    private final long value;
    private final long atk;
    private final long def;
    private final long hp;
    private final int mnd;
    private final int dex;
    private final int intellect;
    private final int speed;
    private final int hit;

    public GmgTeamStat(int slot, int roleCount, long value, long atk, long def, long hp,
                       int mnd, int dex, int intellect, int speed, int hit) {
        this.slot = slot;
        this.roleCount = roleCount;
        this.value = value;
        this.atk = atk;
        this.def = def;
        this.hp = hp;
        this.mnd = mnd;
        this.dex = dex;
        this.intellect = intellect;
        this.speed = speed;
        this.hit = hit;
    }

    public int slot() { return slot; }

    public int roleCount() { return roleCount; }

    /**
     * A slot counts as empty when roleCount is zero or negative, whatever the other figures say; a
     * count of 1 makes it non-empty.
     */
    public boolean empty() { return roleCount <= 0; }

    public long value() { return value; }

    public long atk() { return atk; }

    public long def() { return def; }

    public long hp() { return hp; }

    public int mnd() { return mnd; }

    public int dex() { return dex; }

    public int intellect() { return intellect; }

    public int speed() { return speed; }

    public int hit() { return hit; }
}
