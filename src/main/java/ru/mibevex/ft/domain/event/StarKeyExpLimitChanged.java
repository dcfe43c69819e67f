package ru.mibevex.ft.domain.event;

/**
 * Has no fields; listeners read the limit from the use case.
 */
public final class StarKeyExpLimitChanged implements DomainEvent {}
