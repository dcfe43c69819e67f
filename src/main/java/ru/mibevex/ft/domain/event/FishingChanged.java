package ru.mibevex.ft.domain.event;

/**
 * Has no fields; listeners read the fishing data through the use case's view.
 */
public final class FishingChanged implements DomainEvent {}
