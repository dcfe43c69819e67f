/*
 * Holds one parsed location record in final fields. The public constructor always sets carModelId
 * to -1, and the with methods return new copies that replace some fields and keep every other one.
 * LocationCombatant reads the record as a movement target and as a combat snapshot.
 */
package ru.mibevex.ft.domain.entity;

/** Разобранная запись локации. */
public final class LocationEntity {
    public final int kind;
    public final LocationKey key;
    public final int avatarId;
    public final String name;
    public final int level;
    public final int x;
    public final int y;
    public final int speed;
    public final long hp;
    public final long hpMax;
    public final int count;
    public final int lootPct;
    public final int maturityPermille;
    /**
     * LocationCombatant treats 0 as standing still and snaps straight to x and y.
     */
    public final int moveState;
    public final boolean inCombat;
    /**
     * Compared in milliseconds with the now passed to LocationCombatant.update().
     */
    public final long nextAttackAt;
    /** Модель ТС; -1 — не задана. */
    public final int carModelId;

    public LocationEntity(int kind, LocationKey key, int avatarId, String name, int level, int x, int y,
                          int speed, long hp, long hpMax, int count, int lootPct, int maturityPermille,
                          int moveState, boolean inCombat, long nextAttackAt) {
        this(kind, key, avatarId, name, level, x, y, speed, hp, hpMax, count, lootPct, maturityPermille,
                moveState, inCombat, nextAttackAt, -1);
    }

    /**
     * Full constructor, reached only through the public constructor and the with methods.
     */
    private LocationEntity(int kind, LocationKey key, int avatarId, String name, int level, int x, int y,
                          int speed, long hp, long hpMax, int count, int lootPct, int maturityPermille,
                          int moveState, boolean inCombat, long nextAttackAt, int carModelId) {
        this.kind = kind;
        this.carModelId = carModelId;
        this.key = key;
        this.avatarId = avatarId;
        this.name = name;
        this.level = level;
        this.x = x;
        this.y = y;
        this.speed = speed;
        this.hp = hp;
        this.hpMax = hpMax;
        this.count = count;
        this.lootPct = lootPct;
        this.maturityPermille = maturityPermille;
        this.moveState = moveState;
        this.inCombat = inCombat;
        this.nextAttackAt = nextAttackAt;
    }

    /** Подставить данные врага (аватар, имя, здоровье, число, зрелость), сохранив остальное. */
    public LocationEntity withInformation(ContinentEnemyInfo info) {
        // Level, position, speed, movement, combat, loot share and car model carry over, so a
        // model set earlier survives.
        return new LocationEntity(kind, key, info.avatarId, info.name, level, x, y, speed, info.hp, info.hpMax,
                info.count, lootPct, info.maturityPermille, moveState, inCombat, nextAttackAt, carModelId);
    }

    /** Подставить модель ТС, сохранив остальное. */
    public LocationEntity withCarModel(int modelId) {
        // The only way to give carModelId a value other than -1.
        return new LocationEntity(kind, key, avatarId, name, level, x, y, speed, hp, hpMax, count, lootPct,
                maturityPermille, moveState, inCombat, nextAttackAt, modelId);
    }
}
