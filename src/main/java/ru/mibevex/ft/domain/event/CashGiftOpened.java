/*
 * Marker event with no data; listeners identify it by its class.
 */
package ru.mibevex.ft.domain.event;

public final class CashGiftOpened implements DomainEvent {}
