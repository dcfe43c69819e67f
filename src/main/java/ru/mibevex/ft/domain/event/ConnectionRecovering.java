/*
 * Data-free DomainEvent, recognised by listeners only through its class.
 */
package ru.mibevex.ft.domain.event;

public final class ConnectionRecovering implements DomainEvent {}
