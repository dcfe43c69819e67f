/*
 * Marker event without fields, recognised by listeners only through its class.
 */
package ru.mibevex.ft.domain.event;

public final class BossClosed implements DomainEvent {}
