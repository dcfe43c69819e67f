package ru.mibevex.ft.domain.event;

/**
 * Has no fields; listeners read the shop from the use case.
 */
public final class ShopChanged implements DomainEvent {}
