package ru.mibevex.ft.domain.event;

/**
 * Carries the pet's new level.
 */
public final class PetLeveledUp implements DomainEvent {
    private final int level;
    public PetLeveledUp(int level){this.level = level;}
    public int level(){return level;}
}
