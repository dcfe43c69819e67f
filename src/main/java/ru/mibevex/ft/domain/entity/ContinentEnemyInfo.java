/*
 * An immutable snapshot of a continent enemy group. It joins the live values of the group with its
 * fixed skills, rewards and loot pool. The constructor clones the three arrays, so later writes to
 * the caller's arrays do not reach this record. withEntity builds a new record: the live fields
 * come from a LocationEntity and the rest is carried over.
 */
package ru.mibevex.ft.domain.entity;

/** Информация о враге материка: живые параметры группы, навыки, награды и пул лута. */
public final class ContinentEnemyInfo {

    public final int mapId;
    public final LocationKey key;
    public final int avatarId;
    public final String name;
    public final int count;
    public final long hp;
    public final long hpMax;
    public final long attack;
    public final long defense;
    public final int maturityPermille;
    public final Skill[] passiveSkills;
    public final Skill[] activeSkills;
    public final long silver;
    public final long exp;
    /** Потенциальный пул лута. */
    public final int[] potentialLootIds;

    public ContinentEnemyInfo(int mapId, LocationKey key, int avatarId, String name, int count,
                              long hp, long hpMax, long attack, long defense, int maturityPermille,
                              Skill[] passiveSkills, Skill[] activeSkills, long silver, long exp,
                              int[] potentialLootIds) {
        this.mapId = mapId;
        this.key = key;
        this.avatarId = avatarId;
        this.name = name;
        this.count = count;
        this.hp = hp;
        this.hpMax = hpMax;
        this.attack = attack;
        this.defense = defense;
        this.maturityPermille = maturityPermille;
        // All three array arguments must be non-null, because clone on null throws
        // NullPointerException. The clone is shallow, so the Skill objects are shared, but their
        // fields are final.
        this.passiveSkills = passiveSkills.clone();
        this.activeSkills = activeSkills.clone();
        this.silver = silver;
        this.exp = exp;
        this.potentialLootIds = potentialLootIds.clone();
    }

    /** Пассивный или активный навык врага. */
    public static final class Skill {
        public final int id;
        public final String name;
        public final String description;

        public Skill(int id, String name, String description) {
            this.id = id;
            this.name = name;
            this.description = description;
        }
    }

    /** Копия с живыми полями (аватар, имя, количество, hp, зрелость) из сущности локации;
     *  остальное берётся из текущей записи. */
    public ContinentEnemyInfo withEntity(LocationEntity e) {
        // Attack, defense, skills, rewards and loot stay from this record. The arrays go through
        // the constructor again and are cloned anew. The argument e must be non-null.
        return new ContinentEnemyInfo(mapId, key, e.avatarId, e.name, e.count, e.hp, e.hpMax,
                attack, defense, e.maturityPermille,
                passiveSkills, activeSkills, silver, exp, potentialLootIds);
    }
}
