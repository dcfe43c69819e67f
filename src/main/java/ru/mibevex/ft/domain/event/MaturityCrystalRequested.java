package ru.mibevex.ft.domain.event;

/**
 * Carries the bag position of the maturity crystal to use, as a public field.
 */
public final class MaturityCrystalRequested implements DomainEvent {
    public final int position;
    public MaturityCrystalRequested(int position){this.position = position;}
}
