/*
 * Sends mail to a target id with a title and text, or applies a mode to a mail id.
 */
package ru.mibevex.ft.boundary.net;

/** Исходящие действия почты. */
public interface MailGateway {
    void sendMail(String targetId, String title, String text);

    void sendMailAction(int id, int mode);
}
