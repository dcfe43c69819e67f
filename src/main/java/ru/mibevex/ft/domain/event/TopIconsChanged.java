package ru.mibevex.ft.domain.event;

import java.util.List;

/**
 * Carries the names of the top icons; the list is stored as given.
 */
public final class TopIconsChanged implements DomainEvent {
    private final List<String> icons;
    public TopIconsChanged(List<String> icons){this.icons = icons;}
    public List<String> icons(){return icons;}
}
