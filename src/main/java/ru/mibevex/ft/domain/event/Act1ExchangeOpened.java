/*
 * Empty DomainEvent; listeners tell it apart purely by its class.
 */
package ru.mibevex.ft.domain.event;

public final class Act1ExchangeOpened implements DomainEvent {
}
