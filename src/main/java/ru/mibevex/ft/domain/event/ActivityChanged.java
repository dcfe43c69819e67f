/*
 * Event pairing an ActivityState with a list of ActivityEntry items named frame, both set once in
 * the constructor.
 */
package ru.mibevex.ft.domain.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.mibevex.ft.domain.entity.ActivityEntry;
import ru.mibevex.ft.domain.entity.ActivityState;

public final class ActivityChanged implements DomainEvent {
    private final ActivityState state;
    private final List<ActivityEntry> frame;
    public ActivityChanged(ActivityState state, List<ActivityEntry> frame){
        this.state = state;
        // The list is copied into a new ArrayList and then wrapped read-only, so later edits to
        // the caller's list never reach the event and frame() cannot be changed; a null list
        // becomes an empty one.
        this.frame = frame == null ? Collections.<ActivityEntry>emptyList() : Collections.unmodifiableList(new ArrayList<ActivityEntry>(frame));
    }
    public ActivityState state(){return state;}
    public List<ActivityEntry> frame(){return frame;}
}
