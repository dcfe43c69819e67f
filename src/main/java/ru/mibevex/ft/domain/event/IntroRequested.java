package ru.mibevex.ft.domain.event;

/**
 * Has no fields; the event type alone asks for the intro to be shown.
 */
public final class IntroRequested implements DomainEvent {}
