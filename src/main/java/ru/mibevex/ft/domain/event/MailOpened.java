package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.MailContent;

/**
 * Carries the content of the mail that was opened; the reference is stored as given.
 */
public final class MailOpened implements DomainEvent {
    private final MailContent content;
    public MailOpened(MailContent content){this.content = content;}
    public MailContent content(){return content;}
}
