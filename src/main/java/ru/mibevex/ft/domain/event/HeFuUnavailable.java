package ru.mibevex.ft.domain.event;

/**
 * Has no fields; the event type alone signals that the event is over.
 */
public final class HeFuUnavailable implements DomainEvent {}
