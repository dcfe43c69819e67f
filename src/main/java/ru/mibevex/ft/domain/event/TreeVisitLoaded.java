package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.TreeVisitPage;

/**
 * Carries one page of the visit log; the reference is stored as given.
 */
public final class TreeVisitLoaded implements DomainEvent {
    private final TreeVisitPage page;
    public TreeVisitLoaded(TreeVisitPage page){this.page = page;}
    public TreeVisitPage page(){return page;}
}
