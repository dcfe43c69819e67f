package ru.mibevex.ft.domain.event;

import java.util.List;

import ru.mibevex.ft.domain.entity.MagicStone;

/**
 * Carries the magic stones in the bag and the bag size; the list is stored as given.
 */
public final class MagicBagChanged implements DomainEvent {
    private final List<MagicStone> stones;
    private final int size;
    public MagicBagChanged(List<MagicStone> stones, int size){this.stones = stones; this.size = size;}
    public List<MagicStone> stones(){return stones;}
    public int size(){return size;}
}
