package ru.mibevex.ft.domain.event;

/**
 * Has no fields; listeners read the location information from the use case.
 */
public final class LocationInformationChanged implements DomainEvent {}
