package ru.mibevex.ft.domain.event;

import java.util.List;

/**
 * Carries the names of the shortcut icons; the list is stored as given.
 */
public final class ShortcutsChanged implements DomainEvent {
    private final List<String> icons;
    public ShortcutsChanged(List<String> icons){this.icons = icons;}
    public List<String> icons(){return icons;}
}
