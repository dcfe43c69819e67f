/*
 * Marker event without data, identified solely by its class.
 */
package ru.mibevex.ft.domain.event;

public final class ChapterPointsChanged implements DomainEvent {}
