package ru.mibevex.ft.domain.event;

/**
 * Carries the vip levels whose awards can be taken; the array is stored as given.
 */
public final class VipAwardsChanged implements DomainEvent {
    private final int[] levels;
    public VipAwardsChanged(int[] levels){this.levels = levels;}
    public int[] levels(){return levels;}
}
