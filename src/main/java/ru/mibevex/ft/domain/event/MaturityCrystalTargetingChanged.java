package ru.mibevex.ft.domain.event;

/**
 * Has no fields; the event type alone signals that crystal targeting began.
 */
public final class MaturityCrystalTargetingChanged implements DomainEvent {}
