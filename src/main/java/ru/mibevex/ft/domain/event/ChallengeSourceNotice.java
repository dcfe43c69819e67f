/*
 * Holder of one public final text field; it is not a DomainEvent.
 */
package ru.mibevex.ft.domain.event;

public final class ChallengeSourceNotice {
    public final String text;
    public ChallengeSourceNotice(String text){this.text = text;}
}
