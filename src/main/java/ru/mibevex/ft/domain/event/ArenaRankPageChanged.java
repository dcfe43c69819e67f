/*
 * Event carrying one ArenaRankPage, held by reference and returned unchanged by page().
 */
package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.ArenaRankPage;

public final class ArenaRankPageChanged implements DomainEvent {
    private final ArenaRankPage page;
    public ArenaRankPageChanged(ArenaRankPage page){this.page = page;}
    public ArenaRankPage page(){return page;}
}
