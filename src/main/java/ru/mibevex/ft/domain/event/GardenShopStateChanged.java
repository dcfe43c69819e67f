package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.GardenShopState;

/**
 * Passes the new garden shop state on as given; it may be null.
 */
public final class GardenShopStateChanged implements DomainEvent {
    private final GardenShopState state;
    public GardenShopStateChanged(GardenShopState state){this.state = state;}
    public GardenShopState state(){return state;}
}
