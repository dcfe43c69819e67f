package ru.mibevex.ft.domain.event;

/**
 * Has no fields; listeners read the hall people from the use case.
 */
public final class GuildHallPeopleChanged implements DomainEvent {}
