package ru.mibevex.ft.domain.event;

/**
 * Has no fields; the event type alone signals that the server confirmed the skip.
 */
public final class ProtectSkipConfirmed implements DomainEvent {}
