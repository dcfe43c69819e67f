/*
 * Marker event with no data; subscribers react to its class alone.
 */
package ru.mibevex.ft.domain.event;

public final class AchievementsChanged implements DomainEvent {}
