package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.GmgRewardOffer;

/**
 * Carries the reward offer shown on opening; the reference is stored as given.
 */
public final class GmgRewardOpened implements DomainEvent {
    private final GmgRewardOffer offer;
    public GmgRewardOpened(GmgRewardOffer offer){this.offer = offer;}
    public GmgRewardOffer offer(){return offer;}
}
