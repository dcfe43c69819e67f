package ru.mibevex.ft.domain.event;

/**
 * Has no fields; the event type alone signals that the merge reply did not come.
 */
public final class RelicMergeTimedOut implements DomainEvent {}
