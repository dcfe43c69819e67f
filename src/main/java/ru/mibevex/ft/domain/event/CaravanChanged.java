/*
 * Empty class with no members; it is not declared a DomainEvent.
 */
package ru.mibevex.ft.domain.event;

public final class CaravanChanged {}
