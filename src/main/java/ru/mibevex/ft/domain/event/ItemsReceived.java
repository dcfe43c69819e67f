package ru.mibevex.ft.domain.event;

import java.util.List;

import ru.mibevex.ft.domain.entity.Item;

/**
 * Keeps the caller's list of gained items itself, not a copy.
 */
public final class ItemsReceived implements DomainEvent {
    private final List<Item> items;
    public ItemsReceived(List<Item> items){this.items = items;}
    public List<Item> items(){return items;}
}
