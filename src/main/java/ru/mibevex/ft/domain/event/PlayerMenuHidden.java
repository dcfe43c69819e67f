package ru.mibevex.ft.domain.event;

/**
 * Has no fields; the event type alone signals that the player menu closed.
 */
public final class PlayerMenuHidden implements DomainEvent {}
