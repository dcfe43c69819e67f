package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.WheelState;

/**
 * Carries the wheel state and whether it belongs to a running series.
 */
public final class WheelStateChanged implements DomainEvent {
    private final WheelState state;
    private final boolean series;
    public WheelStateChanged(WheelState state, boolean series){this.state = state; this.series = series;}
    public WheelState state(){return state;}
    public boolean series(){return series;}
}
