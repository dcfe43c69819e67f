/*
 * Field-free DomainEvent; listeners react to its class only.
 */
package ru.mibevex.ft.domain.event;

public final class ChapterClosed implements DomainEvent {}
