/*
 * Holds one fighter's post-battle experience and level-up flag, keyed by roleId. BattleLog keeps a
 * list of these as its rewards.
 */
package ru.mibevex.ft.domain.entity;

/**
 * Опыт бойца после боя и признак повышения уровня.
 */
public final class BattleReward {

    private final int roleId;
    private final int exp;
    private final boolean levelUp;

    public BattleReward(int roleId, int exp, boolean levelUp) {
        this.roleId = roleId;
        this.exp = exp;
        this.levelUp = levelUp;
    }

    public int roleId() { return roleId; }
    public int exp() { return exp; }
    public boolean levelUp() { return levelUp; }
}
