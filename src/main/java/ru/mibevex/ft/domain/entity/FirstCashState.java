/*
 * Immutable first-recharge state: three flags, an amount and a hero level. Updates never change an
 * instance. withPlayerInfo replaces the four player fields and keeps the hero level, and
 * withHeroLevel does the reverse. The two kinds of data can therefore arrive separately and in
 * either order.
 */
package ru.mibevex.ft.domain.entity;

/**
 * Состояние первого пополнения: флаги, сумма и уровень героя.
 */
public final class FirstCashState {

    private final int flag;
    private final int flag2;
    private final int flag3;
    private final long maxGoldAgo;
    private final int heroLevel;

    public FirstCashState(int flag, int flag2, int flag3, long maxGoldAgo, int heroLevel) {
        this.flag = flag;
        this.flag2 = flag2;
        this.flag3 = flag3;
        this.maxGoldAgo = maxGoldAgo;
        this.heroLevel = heroLevel;
    }

    public static FirstCashState empty() {
        // Each call builds a new all-zero instance instead of sharing one.
        return new FirstCashState(0, 0, 0, 0, 0);
    }

    public int flag() { return flag; }

    public int flag2() { return flag2; }

    public int flag3() { return flag3; }

    public long maxGoldAgo() { return maxGoldAgo; }

    public int heroLevel() { return heroLevel; }

    /** Копия с новыми данными игрока и прежним уровнем героя. */
    public FirstCashState withPlayerInfo(int flag, int flag2, int flag3, long maxGoldAgo) {
        return new FirstCashState(flag, flag2, flag3, maxGoldAgo, heroLevel);
    }

    /** Копия с новым уровнем героя. */
    public FirstCashState withHeroLevel(int heroLevel) {
        return new FirstCashState(flag, flag2, flag3, maxGoldAgo, heroLevel);
    }
}
