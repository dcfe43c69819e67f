package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.RelicMergeResult;

/**
 * Carries the merge result; the reference is stored as given.
 */
public final class RelicMergeResolved implements DomainEvent {
    private final RelicMergeResult result;
    public RelicMergeResolved(RelicMergeResult result){this.result = result;}
    public RelicMergeResult result(){return result;}
}
