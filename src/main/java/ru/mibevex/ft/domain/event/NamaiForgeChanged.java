package ru.mibevex.ft.domain.event;

/**
 * Has no fields; listeners read the forge state from the use case.
 */
public final class NamaiForgeChanged implements DomainEvent {}
