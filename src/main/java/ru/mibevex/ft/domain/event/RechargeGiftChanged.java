package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.RechargeGiftState;

/**
 * Carries the new recharge gift state; the reference is stored as given.
 */
public final class RechargeGiftChanged implements DomainEvent {
    private final RechargeGiftState state;
    public RechargeGiftChanged(RechargeGiftState state){this.state = state;}
    public RechargeGiftState state(){return state;}
}
