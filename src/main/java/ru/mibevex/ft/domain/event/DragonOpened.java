package ru.mibevex.ft.domain.event;

/**
 * Has no fields; the event type alone signals that the dragon window opened.
 */
public final class DragonOpened implements DomainEvent {}
