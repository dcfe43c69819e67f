package ru.mibevex.ft.boundary.net;

/** Исходящие действия почты. */
public interface MailGateway {
    void sendMail(String toRole, String mailBody, String typeList);

    void sendMailAction(int serverMailId, int actionType);
}
