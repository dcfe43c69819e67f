/*
 * Holds the actor list and the selected actor in memory. Callers get a read-only view of the live
 * list, and replacing the list always clears the selection.
 */
package ru.mibevex.ft.adapters.repository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.mibevex.ft.boundary.repository.ActorRepository;
import ru.mibevex.ft.domain.entity.ActorInfo;

public final class InMemoryActorRepository implements ActorRepository {
    private final List<ActorInfo> actors = new ArrayList<ActorInfo>();
    private ActorInfo selected;

    @Override
    public List<ActorInfo> actors() {
        return Collections.unmodifiableList(actors);
    }

    @Override
    public void replaceActors(List<ActorInfo> value) {
        actors.clear();
        actors.addAll(value);
        selected = null;
    }

    @Override
    public ActorInfo selected() {
        return selected;
    }

    @Override
    public void select(ActorInfo actor) {
        // select does not check that the actor is in the list.
        selected = actor;
    }
}
