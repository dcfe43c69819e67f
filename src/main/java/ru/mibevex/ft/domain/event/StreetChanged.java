package ru.mibevex.ft.domain.event;

/**
 * Has no fields; listeners read the street from the use case.
 */
public final class StreetChanged implements DomainEvent {}
