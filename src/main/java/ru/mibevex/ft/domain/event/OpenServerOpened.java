package ru.mibevex.ft.domain.event;

/**
 * Has no fields; the event type alone signals that the open-server hub opened.
 */
public final class OpenServerOpened implements DomainEvent {}
