package ru.mibevex.ft.domain.event;

/**
 * Has no fields; listeners read the state from the use case.
 */
public final class HeFuOpened implements DomainEvent {}
