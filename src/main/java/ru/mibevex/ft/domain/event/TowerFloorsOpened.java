package ru.mibevex.ft.domain.event;

/**
 * Has no fields; listeners read the tower state from the use case.
 */
public final class TowerFloorsOpened implements DomainEvent {}
