package ru.mibevex.ft.domain.event;

/**
 * Has no fields; listeners read the rebuilt elite pages from the use case.
 */
public final class EliteChanged implements DomainEvent {}
