package ru.mibevex.ft.domain.event;

/**
 * Has no fields; listeners read the identity card state from the use case.
 */
public final class IdentityCardStateChanged implements DomainEvent {}
