/*
 * Event carrying one ActorInfo, stored by reference and returned unchanged by actor().
 */
package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.ActorInfo;

public final class ActorSelected implements DomainEvent {
    private final ActorInfo actor;
    public ActorSelected(ActorInfo actor){this.actor = actor;}
    public ActorInfo actor(){return actor;}
}
