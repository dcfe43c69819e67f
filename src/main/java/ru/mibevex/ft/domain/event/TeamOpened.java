package ru.mibevex.ft.domain.event;

/**
 * Has no fields; the event type alone signals that the team window opened.
 */
public final class TeamOpened implements DomainEvent {}
