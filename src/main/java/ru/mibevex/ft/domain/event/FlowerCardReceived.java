package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.FlowerCard;

/**
 * Carries the received flower card; the reference is stored as given.
 */
public final class FlowerCardReceived implements DomainEvent {
    private final FlowerCard card;
    public FlowerCardReceived(FlowerCard card){this.card = card;}
    public FlowerCard card(){return card;}
}
