package ru.mibevex.ft.domain.event;

/**
 * Has no fields; listeners read the reputation from the use case.
 */
public final class GuildReputationChanged implements DomainEvent {}
