package ru.mibevex.ft.domain.event;

/**
 * Has no fields; listeners read the buffs from the use case.
 */
public final class TimedBuffsChanged implements DomainEvent {}
