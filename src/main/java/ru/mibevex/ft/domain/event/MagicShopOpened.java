package ru.mibevex.ft.domain.event;

/**
 * Has no fields; the event type alone signals that the magic shop opened.
 */
public final class MagicShopOpened implements DomainEvent {}
