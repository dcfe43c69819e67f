package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.GmgRewardTable;

/**
 * Carries the reward table; the reference is stored as given.
 */
public final class GmgRewardTableChanged implements DomainEvent {
    private final GmgRewardTable table;
    public GmgRewardTableChanged(GmgRewardTable table){this.table = table;}
    public GmgRewardTable table(){return table;}
}
