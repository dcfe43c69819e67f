/*
 * Carries the updated guide book entries; the list is stored and returned as the caller's own
 * object, uncopied.
 */
package ru.mibevex.ft.domain.event;

import java.util.List;

import ru.mibevex.ft.domain.entity.GuideBookEntry;

public final class GuideBookUpdated implements DomainEvent {
    private final List<GuideBookEntry> entries;
    public GuideBookUpdated(List<GuideBookEntry> entries){this.entries = entries;}
    public List<GuideBookEntry> entries(){return entries;}
}
