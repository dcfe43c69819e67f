package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.OnlineGift;

/**
 * Carries the online gift after the update; the reference is stored as given.
 */
public final class OnlineGiftChanged implements DomainEvent {
    private final OnlineGift gift;
    public OnlineGiftChanged(OnlineGift gift){this.gift = gift;}
    public OnlineGift gift(){return gift;}
}
