package ru.mibevex.ft.domain.event;

/**
 * Has no fields; the event type alone signals that the laba window opened.
 */
public final class LabaOpened implements DomainEvent {}
