package ru.mibevex.ft.domain.event;

/**
 * Has no fields; listeners read the persons from the use case.
 */
public final class TurntablePersonsChanged implements DomainEvent {}
