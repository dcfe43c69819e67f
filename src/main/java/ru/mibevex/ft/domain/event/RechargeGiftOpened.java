package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.RechargeGiftState;

/**
 * Carries the recharge gift state the window opens with.
 */
public final class RechargeGiftOpened implements DomainEvent {
    private final RechargeGiftState state;
    public RechargeGiftOpened(RechargeGiftState state){this.state = state;}
    public RechargeGiftState state(){return state;}
}
