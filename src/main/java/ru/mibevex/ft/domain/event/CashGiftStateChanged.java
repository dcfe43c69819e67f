/*
 * Event carrying one CashGiftState, stored by reference with no null check and returned by
 * state().
 */
package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.CashGiftState;

public final class CashGiftStateChanged implements DomainEvent {
    private final CashGiftState state;
    public CashGiftStateChanged(CashGiftState state){this.state = state;}
    public CashGiftState state(){return state;}
}
