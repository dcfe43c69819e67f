package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.RankPage;

/**
 * Carries one rank page; the reference is stored as given.
 */
public final class RankPageChanged implements DomainEvent {
    private final RankPage page;
    public RankPageChanged(RankPage page){this.page = page;}
    public RankPage page(){return page;}
}
