package ru.mibevex.ft.domain.event;

/**
 * Has no fields; listeners read the stored welfare state from the use case.
 */
public final class GuildWelfareOpened implements DomainEvent {}
