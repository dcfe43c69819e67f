package ru.mibevex.ft.domain.event;

/**
 * Carries the region of the shop to open; the readers take it as the shop type.
 */
public final class NpcShopOpened implements DomainEvent {
    private final int type;
    public NpcShopOpened(int type){this.type = type;}
    public int type(){return type;}
}
