/*
 * Event carrying one ArenaChampion, stored by reference with no null check and returned by
 * champion().
 */
package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.ArenaChampion;

public final class ArenaChampionChanged implements DomainEvent {
    private final ArenaChampion champion;
    public ArenaChampionChanged(ArenaChampion champion){this.champion = champion;}
    public ArenaChampion champion(){return champion;}
}
