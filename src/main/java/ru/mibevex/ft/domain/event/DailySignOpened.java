/*
 * Same shape as DailySignChanged, one DailySignState, so subscribers tell the two apart by class.
 */
package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.DailySignState;

public final class DailySignOpened implements DomainEvent {
    private final DailySignState state;

    public DailySignOpened(DailySignState state){
        this.state = state;
    }

    public DailySignState state(){return state;}
}
