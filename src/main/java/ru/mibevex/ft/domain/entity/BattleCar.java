/*
 * Vehicle state of one battle side: the mage id, a skill index or NO_SKILL, and a defence value.
 */
package ru.mibevex.ft.domain.entity;

/** Состояние транспорта в бою. */
public final class BattleCar {

    /** Умения нет. */
    public static final int NO_SKILL = -1;
    /**
     * Stands for no vehicle: mageId -1 makes present() false, and skill equals NO_SKILL.
     */
    public static final BattleCar NONE = new BattleCar(-1, -1, 0);

    private final int mageId;      // < 0 — транспорта нет
    private final int skill;       // NO_SKILL или индекс умения
    private final int def;

    public BattleCar(int mageId, int skill, int def) {
        this.mageId = mageId;
        this.skill = skill;
        this.def = def;
    }

    public int mageId() { return mageId; }
    /**
     * Any negative mageId counts as no vehicle, not only -1.
     */
    public boolean present() { return mageId >= 0; }
    public int skill() { return skill; }
    public int def() { return def; }
}
