/*
 * Immutable boss fight description that stores its length in minutes and converts it to
 * milliseconds when asked.
 */
package ru.mibevex.ft.domain.entity;

/**
 * Бой с боссом: карта, противник и продолжительность.
 */
public final class BossFight {

    private final int id;

    private final int mapId;

    private final int enemyId;

    /** Продолжительность в минутах. */
    private final int fightTime;

    public BossFight(int id, int mapId, int enemyId, int fightTime) {
        this.id = id;
        this.mapId = mapId;
        this.enemyId = enemyId;
        this.fightTime = fightTime;
    }

    public int id() { return id; }

    public int mapId() { return mapId; }

    public int enemyId() { return enemyId; }

    /**
     * fightMillis multiplies by 60L first, making the product long, so 30 minutes gives 1,800,000
     * ms with no int overflow.
     */
    public int fightTime() { return fightTime; }

    /** Продолжительность в миллисекундах. */
    public long fightMillis() { return fightTime * 60L * 1000L; }
}
