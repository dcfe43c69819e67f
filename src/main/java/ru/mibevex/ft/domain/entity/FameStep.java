/*
 * Immutable description of one ladder step: its rank, star and level, the fame, mission and
 * wolf-point thresholds, several counts and currency amounts, and a list of property bonuses the
 * step grants. Every value is fixed at construction and read back through a same-named accessor.
 * The bonus list is copied in and handed out read-only, so a step cannot change after it is built.
 * Bonus is a nested immutable pair of property id and added value.
 */
package ru.mibevex.ft.domain.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Один шаг лестницы: пороги, планки заданий и награда шага.
 */
public final class FameStep {

    private final int id;
    private final int rank;
    private final int star;
    private final int level;
    private final int fameLimit;
    private final int missionLimit;
    private final int wolfPointLimit;
    private final int fightNum;
    private final int roleNum;
    private final int missionUp;
    private final int silver;
    private final int crystal;
    private final int moneyTree;
    private final int mineLv;
    private final int skillShop;
    /**
     * Private copy of the list given to the constructor, so later changes to the caller's list do
     * not reach the step.
     */
    private final List<Bonus> bonuses;

    public FameStep(int id, int rank, int star, int level, int fameLimit, int missionLimit,
            int wolfPointLimit, int fightNum, int roleNum, int missionUp, int silver, int crystal,
            int moneyTree, int mineLv, int skillShop, List<Bonus> bonuses) {
        this.id = id;
        this.rank = rank;
        this.star = star;
        this.level = level;
        this.fameLimit = fameLimit;
        this.missionLimit = missionLimit;
        this.wolfPointLimit = wolfPointLimit;
        this.fightNum = fightNum;
        this.roleNum = roleNum;
        this.missionUp = missionUp;
        this.silver = silver;
        this.crystal = crystal;
        this.moneyTree = moneyTree;
        this.mineLv = mineLv;
        this.skillShop = skillShop;
        // Needs a non-null list, because new ArrayList throws NullPointerException on null;
        // FamousMage, by contrast, turns null steps into an empty list.
        this.bonuses = new ArrayList<>(bonuses);
    }

    public int id() { return id; }

    public int rank() { return rank; }

    public int star() { return star; }

    public int level() { return level; }

    public int fameLimit() { return fameLimit; }

    public int missionLimit() { return missionLimit; }

    public int wolfPointLimit() { return wolfPointLimit; }

    public int fightNum() { return fightNum; }

    public int roleNum() { return roleNum; }

    public int missionUp() { return missionUp; }

    public int silver() { return silver; }

    public int crystal() { return crystal; }

    public int moneyTree() { return moneyTree; }

    public int mineLv() { return mineLv; }

    public int skillShop() { return skillShop; }

    public List<Bonus> bonuses() {
        // Read-only view over the internal copy: add, remove or set on it throws
        // UnsupportedOperationException, so bonuses can only be set through the constructor.
        return Collections.unmodifiableList(bonuses);
    }

    /** Прибавка к свойству. */
    public static final class Bonus {
        private final int propertyId;
        private final int value;

        /**
         * Both values are stored as given with no range check, so zero or negative amounts pass
         * through unchanged.
         */
        public Bonus(int propertyId, int value) {
            this.propertyId = propertyId;
            this.value = value;
        }

        public int propertyId() { return propertyId; }

        public int value() { return value; }
    }
}
