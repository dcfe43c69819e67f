package ru.mibevex.ft.domain.event;

/**
 * Has no fields; listeners read the dice state from the use case.
 */
public final class LuckyDiceChanged implements DomainEvent {}
