package ru.mibevex.ft.domain.event;

/**
 * Has no fields; listeners read the instances from the use case.
 */
public final class TeamInstancesChanged implements DomainEvent {}
