package ru.mibevex.ft.domain.event;

/**
 * Has no fields; listeners read the penalty from the use case.
 */
public final class TavernPenaltyChanged implements DomainEvent {}
