package ru.mibevex.ft.domain.event;

/**
 * Has no fields; the event type alone signals that the hall of fame opened.
 */
public final class HallOfFameOpened implements DomainEvent {}
