package ru.mibevex.ft.domain.event;

import java.util.List;

import ru.mibevex.ft.domain.entity.Pet;

/**
 * Carries the pets and whether a pet is shown on the map; the list is stored as given.
 */
public final class PetsChanged implements DomainEvent {
    private final List<Pet> pets;
    private final boolean shown;
    public PetsChanged(List<Pet> pets, boolean shown){this.pets = pets; this.shown = shown;}
    public List<Pet> pets(){return pets;}
    public boolean shown(){return shown;}
}
