/*
 * Declares the mailbox operations. onMailList and onMailContent take server data, mailbox and
 * opened read it back, and send reports back through onSendResult.
 */
package ru.mibevex.ft.boundary.domain.usecase;

import java.util.List;

import ru.mibevex.ft.domain.entity.Mail;
import ru.mibevex.ft.domain.entity.MailContent;

public interface MailUseCase {
    /**
     * An int constant of -1, the same type as the senderFilter that mailbox takes.
     */
    int ANY_SENDER = -1;

    void onMailList(int mode, List<Mail> mails);

    void open(int mailId);

    void onMailContent(MailContent content);

    void send(String heroName, String title, String body);

    void onSendResult(boolean ok);

    void delete(int mailId);

    void claim(int mailId);

    List<Mail> mailbox(int senderFilter);

    Mail mail(int mailId);

    MailContent opened();

    boolean hasUnread();
}
