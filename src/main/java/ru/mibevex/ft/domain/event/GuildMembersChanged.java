package ru.mibevex.ft.domain.event;

/**
 * Has no fields; listeners read the members from the use case.
 */
public final class GuildMembersChanged implements DomainEvent {}
