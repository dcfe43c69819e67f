/*
 * Empty DomainEvent; subscribers distinguish it purely by its class.
 */
package ru.mibevex.ft.domain.event;

public final class BattleReplayed implements DomainEvent {}
