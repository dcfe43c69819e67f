package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.GardenShopState;

/**
 * Carries the shop state cached when the shop opened; it is stored unchecked.
 */
public final class GardenShopOpened implements DomainEvent {
    private final GardenShopState state;
    public GardenShopOpened(GardenShopState state){this.state = state;}
    public GardenShopState state(){return state;}
}
