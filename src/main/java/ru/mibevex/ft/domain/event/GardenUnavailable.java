package ru.mibevex.ft.domain.event;

/**
 * Has no fields; the event type alone signals that the garden event is over.
 */
public final class GardenUnavailable implements DomainEvent {}
