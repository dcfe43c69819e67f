package ru.mibevex.ft.domain.event;

import java.util.Set;

/**
 * Keeps the caller's set itself, so later changes to it show through.
 */
public final class InnShelfChanged implements DomainEvent {
    private final Set<Integer> soldOut;
    public InnShelfChanged(Set<Integer> soldOut){this.soldOut = soldOut;}
    public Set<Integer> soldOut(){return soldOut;}
}
