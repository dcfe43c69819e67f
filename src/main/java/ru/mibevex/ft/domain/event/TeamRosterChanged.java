package ru.mibevex.ft.domain.event;

/**
 * Has no fields; listeners read the roster from the use case.
 */
public final class TeamRosterChanged implements DomainEvent {}
