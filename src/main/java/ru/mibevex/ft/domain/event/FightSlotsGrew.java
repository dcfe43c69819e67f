package ru.mibevex.ft.domain.event;

/**
 * Holds the new fight slot count, stored unchecked.
 */
public final class FightSlotsGrew implements DomainEvent {
    private final int slots;
    public FightSlotsGrew(int slots){this.slots = slots;}
    public int slots(){return slots;}
}
