package ru.mibevex.ft.domain.event;

/**
 * Has no fields; listeners read the gift from the use case.
 */
public final class OnlineGiftOpened implements DomainEvent {}
