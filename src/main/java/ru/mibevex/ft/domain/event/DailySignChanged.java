/*
 * Event carrying one DailySignState, stored by reference without copying and returned by state().
 */
package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.DailySignState;

public final class DailySignChanged implements DomainEvent {
    private final DailySignState state;

    public DailySignChanged(DailySignState state){
        this.state = state;
    }

    public DailySignState state(){return state;}
}
