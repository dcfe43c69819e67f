package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.MapNpc;

/**
 * Carries the NPC the player walked up to; the reference is stored as given.
 */
public final class NpcReached implements DomainEvent {
    private final MapNpc npc;
    public NpcReached(MapNpc npc){this.npc = npc;}
    public MapNpc npc(){return npc;}
}
