/*
 * Data-free DomainEvent; its class alone carries the meaning.
 */
package ru.mibevex.ft.domain.event;

public final class BossOpened implements DomainEvent {}
