package ru.mibevex.ft.domain.event;

/**
 * Has no fields; listeners read the applications from the use case.
 */
public final class GuildApplicationsChanged implements DomainEvent {}
