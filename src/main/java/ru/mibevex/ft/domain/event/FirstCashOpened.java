package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.FirstCashScreen;

/**
 * Names the first-cash screen to open; it is stored unchecked.
 */
public final class FirstCashOpened implements DomainEvent {
    private final FirstCashScreen screen;
    public FirstCashOpened(FirstCashScreen screen){this.screen = screen;}
    public FirstCashScreen screen(){return screen;}
}
