package ru.mibevex.ft.domain.event;

/**
 * Has no fields; the event type alone signals that the power tip closed.
 */
public final class PowerTipHidden implements DomainEvent {}
