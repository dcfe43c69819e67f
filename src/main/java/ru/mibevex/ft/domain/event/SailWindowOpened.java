package ru.mibevex.ft.domain.event;

/**
 * Has no fields; the event type alone signals that the sail window opened.
 */
public final class SailWindowOpened implements DomainEvent {}
