package ru.mibevex.ft.domain.event;

/**
 * Has no fields; listeners read the field and seeds from the use case.
 */
public final class FarmOpened implements DomainEvent {}
