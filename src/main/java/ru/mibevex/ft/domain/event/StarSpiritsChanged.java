package ru.mibevex.ft.domain.event;

/**
 * Has no fields; listeners read the star spirits from the use case.
 */
public final class StarSpiritsChanged implements DomainEvent {}
