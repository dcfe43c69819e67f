package ru.mibevex.ft.domain.event;

/** Маркер доменного события без полей — тип сам несёт смысл. */
public interface DomainEvent {}
