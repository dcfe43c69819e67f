package ru.mibevex.ft.domain.event;

/**
 * Has no fields; the event type alone signals that the vip window opened.
 */
public final class VipWindowOpened implements DomainEvent {}
