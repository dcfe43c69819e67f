/*
 * Carries one rank page to listeners; the reference is stored and returned unchecked.
 */
package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.GmgRankPage;

public final class GmgRankPageChanged implements DomainEvent {
    private final GmgRankPage page;
    public GmgRankPageChanged(GmgRankPage page){this.page = page;}
    public GmgRankPage page(){return page;}
}
