package ru.mibevex.ft.domain.event;

/**
 * Has no fields; listeners read the officers from the use case.
 */
public final class GuildOfficersChanged implements DomainEvent {}
