package ru.mibevex.ft.domain.event;

/**
 * Has no fields; the event type alone signals that the sweep window opened.
 */
public final class SweepOpened implements DomainEvent {}
