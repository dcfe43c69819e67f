package ru.mibevex.ft.domain.event;

/**
 * Has no fields; the event type alone signals that the elite screen closed.
 */
public final class EliteClosed implements DomainEvent {}
