package ru.mibevex.ft.domain.event;

/**
 * Has no fields; the event type alone signals that the magic study opened.
 */
public final class MagicStudyOpened implements DomainEvent {}
