/*
 * Immutable event set once in the constructor and read through accessors of the same names. No
 * value is checked, so any int, zero or negative included, passes through unchanged.
 */
package ru.mibevex.ft.domain.event;

/**
 * Carries the rolled attribute changes of one partner's training.
 */
public final class TrainingRolled implements DomainEvent {
    private final int roleId;
    private final int addInt;
    private final int addDex;
    private final int addMnd;

    /**
     * The arguments go role id, then int, dex and mnd; all four are int, so passing two of them in
     * the wrong order still compiles.
     */
    public TrainingRolled(int roleId, int addInt, int addDex, int addMnd){
        this.roleId = roleId;
        this.addInt = addInt;
        this.addDex = addDex;
        this.addMnd = addMnd;
    }

    public int roleId(){return roleId;}
    public int addInt(){return addInt;}
    public int addDex(){return addDex;}
    public int addMnd(){return addMnd;}
}
