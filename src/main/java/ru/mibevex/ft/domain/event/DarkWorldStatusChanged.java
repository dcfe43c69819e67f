/*
 * Event carrying one DarkWorldStatus, stored by reference with no null check and returned by
 * status().
 */
package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.DarkWorldStatus;

public final class DarkWorldStatusChanged implements DomainEvent {
    private final DarkWorldStatus status;
    public DarkWorldStatusChanged(DarkWorldStatus status){this.status = status;}
    public DarkWorldStatus status(){return status;}
}
