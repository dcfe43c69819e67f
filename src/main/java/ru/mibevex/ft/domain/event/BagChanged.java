/*
 * Event carrying one Bag, stored by reference and returned by bag().
 */
package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.Bag;

public final class BagChanged implements DomainEvent {
    private final Bag bag;
    public BagChanged(Bag bag){this.bag = bag;}
    public Bag bag(){return bag;}
}
