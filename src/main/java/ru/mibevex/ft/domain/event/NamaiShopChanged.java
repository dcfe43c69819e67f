package ru.mibevex.ft.domain.event;

/**
 * Has no fields; listeners read the shop state from the use case.
 */
public final class NamaiShopChanged implements DomainEvent {}
