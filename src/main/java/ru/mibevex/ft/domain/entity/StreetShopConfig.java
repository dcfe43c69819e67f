/*
 * Immutable configuration of one shop: street and shop ids, the level, capLevel and capPercent
 * values, money and bonus values, a hold limit in minutes, a map position with mirror, and three
 * capture strings. The four string fields map null to "". maxMillis converts the minute limit into
 * the millisecond scale that StreetShop and StreetMine subtract held time from.
 */
package ru.mibevex.ft.domain.entity;

/** Условия захвата и содержания лавки. */
public final class StreetShopConfig {

    private final int streetId;
    private final int shopId;
    private final int level;
    private final int capLevel;
    private final int capPercent;
    private final int moneyType;
    private final int count;
    private final int bonusType;
    private final int bonusCount;
    private final int maxMinutes;
    private final String name;
    private final int x;
    private final int y;
    private final int mirror;
    private final String captureFree;
    private final String captureMine;
    private final String captureOther;

    /**
     * Numeric arguments are stored unchecked; only the strings get defaults.
     */
    public StreetShopConfig(int streetId, int shopId, int level, int capLevel,
                            int capPercent, int moneyType, int count,
                            int bonusType, int bonusCount, int maxMinutes,
                            String name, int x, int y, int mirror,
                            String captureFree, String captureMine, String captureOther) {
        this.streetId = streetId;
        this.shopId = shopId;
        this.level = level;
        this.capLevel = capLevel;
        this.capPercent = capPercent;
        this.moneyType = moneyType;
        this.count = count;
        this.bonusType = bonusType;
        this.bonusCount = bonusCount;
        this.maxMinutes = maxMinutes;
        // Mapping null to "" keeps name() non-null for display.
        this.name = name == null ? "" : name;
        this.x = x;
        this.y = y;
        this.mirror = mirror;
        // The three capture strings follow the same rule, so each accessor returns "" rather than
        // null.
        this.captureFree = captureFree == null ? "" : captureFree;
        this.captureMine = captureMine == null ? "" : captureMine;
        this.captureOther = captureOther == null ? "" : captureOther;
    }

    public int streetId() {
        return streetId;
    }

    public int shopId() {
        return shopId;
    }

    public int level() {
        return level;
    }

    public int capLevel() {
        return capLevel;
    }

    public int capPercent() {
        return capPercent;
    }

    public int moneyType() {
        return moneyType;
    }

    public int count() {
        return count;
    }

    public int bonusType() {
        return bonusType;
    }

    public int bonusCount() {
        return bonusCount;
    }

    /** Предел удержания в минутах. */
    public int maxMinutes() {
        return maxMinutes;
    }

    /** Предел удержания в миллисекундах. */
    public long maxMillis() {
        // The long literal makes the multiplication happen in long, so the product cannot overflow
        // int. Example: 30 minutes give 1800000, and 40000 minutes give 2400000000, which is above
        // the int maximum.
        return maxMinutes * 60_000L;
    }

    public String name() {
        return name;
    }

    public int x() {
        return x;
    }

    public int y() {
        return y;
    }

    public int mirror() {
        return mirror;
    }

    public String captureFree() {
        return captureFree;
    }

    public String captureMine() {
        return captureMine;
    }

    public String captureOther() {
        return captureOther;
    }
}
