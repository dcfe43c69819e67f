package ru.mibevex.ft.domain.event;

/**
 * Has no fields; the event type alone signals that the rank screen opened.
 */
public final class RankOpened implements DomainEvent {}
