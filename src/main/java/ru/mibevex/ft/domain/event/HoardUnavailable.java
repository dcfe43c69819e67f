package ru.mibevex.ft.domain.event;

/**
 * Has no fields; the event type alone signals that the hoard screens are unavailable.
 */
public final class HoardUnavailable implements DomainEvent {}
