/*
 * Marker event with no fields; its class alone carries meaning.
 */
package ru.mibevex.ft.domain.event;

public final class CrystalShopOpened implements DomainEvent {}
