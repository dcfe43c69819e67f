package ru.mibevex.ft.domain.event;

/**
 * Holds the role id of the donor partner, which has left the party; it is not checked.
 */
public final class InheritDone implements DomainEvent {
    private final int donor;
    public InheritDone(int donor){this.donor = donor;}
    public int donor(){return donor;}
}
