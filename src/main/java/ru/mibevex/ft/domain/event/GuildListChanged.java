package ru.mibevex.ft.domain.event;

import java.util.List;

import ru.mibevex.ft.domain.entity.GuildListEntry;

/**
 * Carries one page of the guild list; the list is the caller's own, not a copy.
 */
public final class GuildListChanged implements DomainEvent {
    private final int page;
    private final int totalPage;
    private final List<GuildListEntry> entries;

    public GuildListChanged(int page, int totalPage, List<GuildListEntry> entries){
        this.page = page;
        this.totalPage = totalPage;
        this.entries = entries;
    }

    public int page(){return page;}
    public int totalPage(){return totalPage;}
    public List<GuildListEntry> entries(){return entries;}
}
