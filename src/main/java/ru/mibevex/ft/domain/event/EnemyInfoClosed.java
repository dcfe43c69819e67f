package ru.mibevex.ft.domain.event;

/**
 * Has no fields; the event type alone signals that the enemy info closed.
 */
public final class EnemyInfoClosed implements DomainEvent {}
