package ru.mibevex.ft.domain.event;

/**
 * Has no fields; the event type alone signals that the elite screen opened.
 */
public final class EliteOpened implements DomainEvent {}
