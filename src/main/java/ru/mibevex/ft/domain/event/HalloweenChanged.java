package ru.mibevex.ft.domain.event;

/**
 * Has no fields; listeners read the event state from the use case.
 */
public final class HalloweenChanged implements DomainEvent {}
