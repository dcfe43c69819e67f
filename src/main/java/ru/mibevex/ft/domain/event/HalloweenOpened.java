/*
 * Has no fields; the event type alone signals the opening.
 */
package ru.mibevex.ft.domain.event;

public final class HalloweenOpened implements DomainEvent {}
