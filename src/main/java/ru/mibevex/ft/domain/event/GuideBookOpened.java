package ru.mibevex.ft.domain.event;

/**
 * Has no fields; listeners read the entries from the use case.
 */
public final class GuideBookOpened implements DomainEvent {}
