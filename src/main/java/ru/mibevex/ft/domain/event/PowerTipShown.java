package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.PowerTip;

/**
 * Carries the tip to show; the reference is stored as given.
 */
public final class PowerTipShown implements DomainEvent {
    private final PowerTip tip;
    public PowerTipShown(PowerTip tip){this.tip = tip;}
    public PowerTip tip(){return tip;}
}
