package ru.mibevex.ft.domain.event;

/**
 * Has no fields; listeners ask the global map use case for the new access.
 */
public final class GlobalMapAccessChanged implements DomainEvent {}
