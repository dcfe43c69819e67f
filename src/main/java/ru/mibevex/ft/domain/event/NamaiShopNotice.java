package ru.mibevex.ft.domain.event;

/**
 * Carries the shop notice text as a public field.
 */
public final class NamaiShopNotice implements DomainEvent {
    public final String text;
    public NamaiShopNotice(String text){this.text = text;}
}
