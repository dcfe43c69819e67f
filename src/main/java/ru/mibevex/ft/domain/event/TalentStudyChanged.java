package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.TalentStudySnapshot;

/**
 * Carries the selected fighter's talents, whether an operation or query is busy, whether a request
 * is unresolved, and the status line.
 */
public final class TalentStudyChanged implements DomainEvent {
    private final TalentStudySnapshot snapshot;
    private final boolean busy;
    private final boolean unresolved;
    private final String status;

    public TalentStudyChanged(TalentStudySnapshot snapshot, boolean busy, boolean unresolved, String status){
        this.snapshot = snapshot;
        this.busy = busy;
        this.unresolved = unresolved;
        this.status = status;
    }

    public TalentStudySnapshot snapshot(){return snapshot;}
    public boolean busy(){return busy;}
    public boolean unresolved(){return unresolved;}
    public String status(){return status;}
}
