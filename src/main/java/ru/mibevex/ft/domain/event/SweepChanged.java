package ru.mibevex.ft.domain.event;

/**
 * Has no fields; listeners read the sweep state from the use case.
 */
public final class SweepChanged implements DomainEvent {}
