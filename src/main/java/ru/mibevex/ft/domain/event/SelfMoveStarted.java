package ru.mibevex.ft.domain.event;

/**
 * Has no fields; the event type alone signals that the own actor started to walk.
 */
public final class SelfMoveStarted implements DomainEvent {}
