/*
 * Marker event without fields, identified by listeners through its class alone.
 */
package ru.mibevex.ft.domain.event;

public final class ActivityOpened implements DomainEvent {}
