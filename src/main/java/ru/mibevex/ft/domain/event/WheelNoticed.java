package ru.mibevex.ft.domain.event;

import java.util.List;

/**
 * Carries the wheel notices, newest first; the list is stored as given.
 */
public final class WheelNoticed implements DomainEvent {
    private final List<String> lines;
    public WheelNoticed(List<String> lines){this.lines = lines;}
    public List<String> lines(){return lines;}
}
