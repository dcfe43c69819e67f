package ru.mibevex.ft.domain.event;

/**
 * Has no fields; the event type alone signals that the tree window opened.
 */
public final class TreeOpened implements DomainEvent {}
