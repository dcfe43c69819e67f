package ru.mibevex.ft.domain.event;

import java.util.List;

import ru.mibevex.ft.domain.entity.Mail;

/**
 * Carries every mail after the change and whether new mail was added; the list is stored as given.
 */
public final class MailboxChanged implements DomainEvent {
    private final List<Mail> mails;
    private final boolean added;
    public MailboxChanged(List<Mail> mails, boolean added){this.mails = mails; this.added = added;}
    public List<Mail> mails(){return mails;}
    public boolean added(){return added;}
}
