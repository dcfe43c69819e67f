package ru.mibevex.ft.domain.event;

/**
 * Carries whether the server accepted the sent mail.
 */
public final class MailSent implements DomainEvent {
    private final boolean ok;
    public MailSent(boolean ok){this.ok = ok;}
    public boolean ok(){return ok;}
}
