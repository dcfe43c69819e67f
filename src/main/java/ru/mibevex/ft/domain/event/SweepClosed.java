package ru.mibevex.ft.domain.event;

/**
 * Has no fields; the event type alone signals that the sweep window closed.
 */
public final class SweepClosed implements DomainEvent {}
