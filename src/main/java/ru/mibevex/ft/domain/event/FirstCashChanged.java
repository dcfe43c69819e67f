package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.FirstCashState;

/**
 * Passes the new first-cash state on as given; it may be null.
 */
public final class FirstCashChanged implements DomainEvent {
    private final FirstCashState state;
    public FirstCashChanged(FirstCashState state){this.state = state;}
    public FirstCashState state(){return state;}
}
