/*
 * Holds one instance's fixed data as an immutable value: id and name, chapter, class codes,
 * coordinates, enemy and map ids, advised level and battle value, reward amounts, and three int
 * arrays. The constructor only stores its arguments in final fields, and each accessor returns one
 * field unchanged, so no value is derived or checked here apart from the null handling of the
 * arrays.
 */
package ru.mibevex.ft.domain.entity;

public final class InstanceInfo {
    /**
     * Named codes with gaps between them (0, 1, 3, 6); nothing in this class compares clazz or
     * classLv against them.
     */
    public static final int CLASS_NORMAL = 0;
    public static final int CLASS_ELITE = 1;
    public static final int CLASS_GROUP = 3;
    public static final int CLASS_PROTECT = 6;

    public static final int CLASS_LV_NORMAL = 0;
    public static final int CLASS_LV_BOSS = 1;

    private final int id;
    private final String name;
    private final int chapter;
    private final int clazz;
    private final int x;
    private final int y;
    private final int mainEnemy;
    private final int map;
    private final int classLv;
    private final int adviceLv;
    private final int adviceBattle;
    private final int exp;
    private final int silver;
    private final int energy;
    private final int ownExp;
    private final int ownSilver;
    private final int ownEnergy;
    private final int fame;

    /**
     * Flat int arrays whose layout is set by whoever builds the object; this class never reads
     * their elements.
     */
    private final int[] roster;
    private final int[] rosterPositions;
    private final int[] drop;

    public InstanceInfo(int id, String name, int chapter, int clazz, int x, int y,
                        int mainEnemy, int map, int classLv, int adviceLv, int adviceBattle,
                        int exp, int silver, int energy, int ownExp, int ownSilver, int ownEnergy, int fame,
                        int[] roster, int[] rosterPositions, int[] drop) {
        this.id = id;
        // Unlike the arrays, name is stored as given and may be null.
        this.name = name;
        this.chapter = chapter;
        this.clazz = clazz;
        this.x = x;
        this.y = y;
        this.mainEnemy = mainEnemy;
        this.map = map;
        this.classLv = classLv;
        this.adviceLv = adviceLv;
        this.adviceBattle = adviceBattle;
        this.exp = exp;
        this.silver = silver;
        this.energy = energy;
        this.ownExp = ownExp;
        this.ownSilver = ownSilver;
        this.ownEnergy = ownEnergy;
        this.fame = fame;
        // A null array becomes an empty one, so roster(), rosterPositions() and drop() never
        // return null. A non-null array is kept by reference and returned as is, so writes through
        // either the caller's array or an accessor's result change what this object reports.
        this.roster = roster == null ? new int[0] : roster;
        this.rosterPositions = rosterPositions == null ? new int[0] : rosterPositions;
        this.drop = drop == null ? new int[0] : drop;
    }

    public int id() {
        return id;
    }

    public String name() {
        return name;
    }

    public int chapter() {
        return chapter;
    }

    public int clazz() {
        return clazz;
    }

    public int x() {
        return x;
    }

    public int y() {
        return y;
    }

    public int mainEnemy() {
        return mainEnemy;
    }

    public int map() {
        return map;
    }

    public int classLv() {
        return classLv;
    }

    public int adviceLv() {
        return adviceLv;
    }

    public int adviceBattle() {
        return adviceBattle;
    }

    public int exp() {
        return exp;
    }

    public int silver() {
        return silver;
    }

    public int energy() {
        return energy;
    }

    public int ownExp() {
        return ownExp;
    }

    public int ownSilver() {
        return ownSilver;
    }

    public int ownEnergy() {
        return ownEnergy;
    }

    public int fame() {
        return fame;
    }

    public int[] roster() {
        return roster;
    }

    public int[] rosterPositions() {
        return rosterPositions;
    }

    public int[] drop() {
        return drop;
    }
}
