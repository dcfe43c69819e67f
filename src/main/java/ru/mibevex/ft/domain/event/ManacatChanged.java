package ru.mibevex.ft.domain.event;

/**
 * Has no fields; listeners read the manacat state from the use case.
 */
public final class ManacatChanged implements DomainEvent {}
