package ru.mibevex.ft.domain.event;

/**
 * Has no fields; listeners read the star keys from the use case.
 */
public final class StarKeysChanged implements DomainEvent {}
