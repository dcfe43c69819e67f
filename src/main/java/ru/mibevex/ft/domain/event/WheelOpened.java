package ru.mibevex.ft.domain.event;

/**
 * Has no fields; the event type alone signals that the wheel opened.
 */
public final class WheelOpened implements DomainEvent {}
