package ru.mibevex.ft.domain.event;

/**
 * Has no fields; listeners read the traits from the use case.
 */
public final class MainCharacterTraitsChanged implements DomainEvent {}
