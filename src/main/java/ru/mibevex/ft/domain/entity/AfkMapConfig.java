package ru.mibevex.ft.domain.entity;

/**
 * Свойства карты для авто-боя: раз в {@code tickSeconds} секунд начисляется {@code exp} опыта.
 */
public final class AfkMapConfig {
    /** id карты. */
    private final int mapId;

    private final int level;

    /** Раз в сколько секунд начисляется опыт. */
    private final int tickSeconds;

    /** Опыта за такт. */
    private final int exp;

    /**
     * No check on the values. For example, tickSeconds 10 and exp 5 give 30 exp over 60 seconds.
     */
    public AfkMapConfig(int mapId, int level, int tickSeconds, int exp) {
        this.mapId = mapId;
        this.level = level;
        this.tickSeconds = tickSeconds;
        this.exp = exp;
    }

    public int mapId() {
        return mapId;
    }

    public int level() {
        return level;
    }

    public int tickSeconds() {
        return tickSeconds;
    }

    public int exp() {
        return exp;
    }
}
