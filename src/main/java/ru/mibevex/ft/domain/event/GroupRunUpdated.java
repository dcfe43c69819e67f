package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.service.GroupRunPlan;

/**
 * Carries the running plan itself, not a copy, so later steps show through.
 */
public final class GroupRunUpdated implements DomainEvent {
    private final GroupRunPlan plan;
    public GroupRunUpdated(GroupRunPlan plan){this.plan = plan;}
    public GroupRunPlan plan(){return plan;}
}
