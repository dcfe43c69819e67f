/*
 * Marker event with no data; listeners react to its class only.
 */
package ru.mibevex.ft.domain.event;

public final class BattleClosed implements DomainEvent {}
