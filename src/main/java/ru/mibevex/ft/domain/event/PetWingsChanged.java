package ru.mibevex.ft.domain.event;

import java.util.List;

import ru.mibevex.ft.domain.entity.PetWing;

/**
 * Carries the pet wings; the list is stored as given.
 */
public final class PetWingsChanged implements DomainEvent {
    private final List<PetWing> wings;
    public PetWingsChanged(List<PetWing> wings){this.wings = wings;}
    public List<PetWing> wings(){return wings;}
}
