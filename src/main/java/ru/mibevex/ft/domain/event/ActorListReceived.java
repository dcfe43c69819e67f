/*
 * Event carrying a read-only list of ActorInfo, with isEmpty() passing straight through to that
 * list.
 */
package ru.mibevex.ft.domain.event;

import java.util.Collections;
import java.util.List;

import ru.mibevex.ft.domain.entity.ActorInfo;

public final class ActorListReceived implements DomainEvent {
    private final List<ActorInfo> actors;

    public ActorListReceived(List<ActorInfo> actors){
        // unmodifiableList wraps rather than copies, so later edits to the caller's list still
        // show through; a null list throws NullPointerException here.
        this.actors = Collections.unmodifiableList(actors);
    }

    public List<ActorInfo> actors(){return actors;}
    public boolean isEmpty(){return actors.isEmpty();}
}
