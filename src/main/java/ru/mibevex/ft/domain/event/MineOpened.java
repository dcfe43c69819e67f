package ru.mibevex.ft.domain.event;

/**
 * Has no fields; the event type alone signals that the mine opened.
 */
public final class MineOpened implements DomainEvent {}
