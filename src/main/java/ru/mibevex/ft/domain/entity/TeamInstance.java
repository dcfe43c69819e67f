/*
 * Immutable team instance description: id, name, required level and reward values, each stored
 * unchecked and returned by a getter of the same name. The name is kept as given, so it may be
 * null, unlike the entities here that default null strings to empty.
 */
package ru.mibevex.ft.domain.entity;

/** Командный инстанс. */
public final class TeamInstance {
    public static final int CLASS_GROUP = 3;
    private final int id, needLevel, exp, silver, energy, fame, passTime;
    private final String name;

    public TeamInstance(int id, String name, int needLevel, int exp, int silver,
                        int energy, int fame, int passTime) {
        this.id = id; this.name = name; this.needLevel = needLevel; this.exp = exp;
        this.silver = silver; this.energy = energy; this.fame = fame; this.passTime = passTime;
    }

    public int id() { return id; }
    public String name() { return name; }
    public int needLevel() { return needLevel; }
    public int exp() { return exp; }
    public int silver() { return silver; }
    public int energy() { return energy; }
    public int fame() { return fame; }
    public int passTime() { return passTime; }
}
