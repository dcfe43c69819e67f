package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.GmgRewardOffer;

/**
 * Carries the updated reward offer; the reference is stored as given.
 */
public final class GmgRewardChanged implements DomainEvent {
    private final GmgRewardOffer offer;
    public GmgRewardChanged(GmgRewardOffer offer){this.offer = offer;}
    public GmgRewardOffer offer(){return offer;}
}
