package ru.mibevex.ft.domain.event;

/**
 * Has no fields; the event type alone signals that the group run ended.
 */
public final class GroupRunFinished implements DomainEvent {}
