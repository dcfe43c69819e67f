package ru.mibevex.ft.domain.event;

/**
 * Has no fields; listeners read the cached state from the use case.
 */
public final class GmgOpened implements DomainEvent {}
