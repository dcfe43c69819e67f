/*
 * Event holding one long millis value, returned unchanged by millis().
 */
package ru.mibevex.ft.domain.event;

public final class BountyTimerChanged implements DomainEvent {
    private final long millis;
    public BountyTimerChanged(long millis){this.millis = millis;}
    public long millis(){return millis;}
}
