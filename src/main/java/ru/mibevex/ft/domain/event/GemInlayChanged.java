package ru.mibevex.ft.domain.event;

/**
 * Has no fields; the event type alone signals that gem inlay data is stale.
 */
public final class GemInlayChanged implements DomainEvent {}
