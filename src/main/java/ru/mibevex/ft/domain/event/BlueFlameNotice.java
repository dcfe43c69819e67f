/*
 * Holder of one public final text field; it does not implement DomainEvent.
 */
package ru.mibevex.ft.domain.event;

public final class BlueFlameNotice {
    public final String text;
    public BlueFlameNotice(String text){this.text = text;}
}
