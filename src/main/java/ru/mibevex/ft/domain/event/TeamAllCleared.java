package ru.mibevex.ft.domain.event;

/**
 * Has no fields; the event type alone signals that every team instance is cleared.
 */
public final class TeamAllCleared implements DomainEvent {}
