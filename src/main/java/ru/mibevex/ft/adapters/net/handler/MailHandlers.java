/*
 * Turns mail network messages into domain objects for the mail use case: the mail list, one mail's
 * full content and the result of sending a mail. List and content messages are converted bean by
 * bean, and attachment items are resolved against game data through DomainItems. The send result
 * is passed on as a boolean.
 */
package ru.mibevex.ft.adapters.net.handler;

import java.util.List;

import ru.mibevex.ft.adapters.net.codec.BagItemBean;
import ru.mibevex.ft.adapters.net.codec.MailBean;
import ru.mibevex.ft.adapters.net.codec.MailDetailMessage;
import ru.mibevex.ft.adapters.net.codec.MailListMessage;
import ru.mibevex.ft.adapters.net.codec.MailWriteResultMessage;
import ru.mibevex.ft.boundary.domain.usecase.MailUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.Item;
import ru.mibevex.ft.domain.entity.Mail;
import ru.mibevex.ft.domain.entity.MailContent;

public final class MailHandlers {

    private final MailUseCase mail;
    private final GameDataRepository gameData;

    public MailHandlers(MailUseCase mail, GameDataRepository gameData) {
        this.mail = mail;
        this.gameData = gameData;
    }

    public void handleList(MailListMessage message) {
        List<Mail> mails = new java.util.ArrayList<>(message.mails.size());
        for (MailBean bean : message.mails) {
            // readFlag, attachFlag and getFlag arrive as ints, and any nonzero value, not only 1,
            // becomes true.
            mails.add(new Mail(bean.id, bean.title, bean.readFlag != 0, bean.attachFlag != 0,
                    bean.getFlag != 0, bean.sender, bean.actorId, bean.actorName, bean.date));
        }
        mail.onMailList(message.mode, mails);
    }

    public void handleContent(MailDetailMessage message) {
        List<MailContent.Money> money = new java.util.ArrayList<>(message.money.size());
        for (MailDetailMessage.Money entry : message.money) {
            money.add(new MailContent.Money(entry.id, entry.value));
        }
        List<Item> items = new java.util.ArrayList<>(message.items.size());
        for (BagItemBean bean : message.items) {
            // Items that DomainItems cannot convert come back as null and are dropped, so the
            // content may hold fewer items than the message listed.
            Item item = DomainItems.item(bean, gameData);
            if (item != null) items.add(item);
        }
        mail.onMailContent(new MailContent(
                message.id, message.title, message.content, message.actorName, message.date,
                money, items
        ));
    }

    public void handleSendResult(MailWriteResultMessage message) {
        mail.onSendResult(message.ok());
    }
}
