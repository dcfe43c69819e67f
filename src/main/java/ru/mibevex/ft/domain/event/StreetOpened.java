package ru.mibevex.ft.domain.event;

/**
 * Has no fields; the event type alone signals that the street opened.
 */
public final class StreetOpened implements DomainEvent {}
