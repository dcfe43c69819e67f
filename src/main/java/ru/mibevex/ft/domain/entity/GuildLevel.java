/*
 * Immutable row of guild level data: the level, the exp and mate thresholds for the next level,
 * and six bonus values for exp, silver, element, fame, ore and stamina. All are plain ints stored
 * as given, with no checks that thresholds rise or that bonuses are non-negative.
 */
package ru.mibevex.ft.domain.entity;

/** 길드 레벨별 임계치와 보너스 값. */
public final class GuildLevel {
    private final int level, nextExp, nextMate, expBonus, silverBonus, elementBonus;
    private final int fameBonus, oreBonus, staminaBonus;

    public GuildLevel(int level, int nextExp, int nextMate, int expBonus, int silverBonus,
                      int elementBonus, int fameBonus, int oreBonus, int staminaBonus) {
        this.level = level; this.nextExp = nextExp; this.nextMate = nextMate;
        this.expBonus = expBonus; this.silverBonus = silverBonus; this.elementBonus = elementBonus;
        this.fameBonus = fameBonus; this.oreBonus = oreBonus; this.staminaBonus = staminaBonus;
    }

    public int level() { return level; }
    public int nextExp() { return nextExp; }
    public int nextMate() { return nextMate; }
    public int expBonus() { return expBonus; }
    public int silverBonus() { return silverBonus; }
    public int elementBonus() { return elementBonus; }
    public int fameBonus() { return fameBonus; }
    public int oreBonus() { return oreBonus; }
    public int staminaBonus() { return staminaBonus; }
}
