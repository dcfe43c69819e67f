/*
 * Field-free DomainEvent; its class is the whole message.
 */
package ru.mibevex.ft.domain.event;

public final class ArenaOpened implements DomainEvent {}
