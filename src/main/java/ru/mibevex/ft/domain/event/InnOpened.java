package ru.mibevex.ft.domain.event;

/**
 * Has no fields; listeners read the inn sections from the use case.
 */
public final class InnOpened implements DomainEvent {}
