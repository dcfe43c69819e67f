package ru.mibevex.ft.domain.event;

/**
 * Has no fields; listeners read the hoard state from the use case.
 */
public final class HoardOpened implements DomainEvent {}
