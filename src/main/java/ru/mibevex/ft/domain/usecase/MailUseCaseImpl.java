/*
 * Holds the mailbox received from the server and the currently opened message, and turns user
 * actions into gateway requests. onMailList applies a full, update, remove or append batch to one
 * list and publishes MailboxChanged with the whole box sorted by ORDER. onMailContent sets the
 * opened message, which is dropped once its id leaves the list. Reads such as mailbox, mail and
 * hasUnread work only on this local state.
 */
package ru.mibevex.ft.domain.usecase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.mibevex.ft.boundary.domain.usecase.MailUseCase;
import ru.mibevex.ft.boundary.net.MailGateway;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.Mail;
import ru.mibevex.ft.domain.entity.MailContent;
import ru.mibevex.ft.domain.event.MailOpened;
import ru.mibevex.ft.domain.event.MailSent;
import ru.mibevex.ft.domain.event.MailboxChanged;

/** Почта: список в порядке важности с непрочитанным и вложением наверху, открытое сообщение, отправка. */
public final class MailUseCaseImpl implements MailUseCase {

    // Режимы обновления списка: 0 – полный список (сбросить и заполнить), 1 – заменить записи по id,
    // 2 – удаление по id. Любой другой – добавить к списку.
    private static final int MODE_FULL = 0;
    private static final int MODE_UPDATE = 1;
    private static final int MODE_REMOVE = 2;

    // Действия с сообщением: прочитать/забрать вложение/удалить.
    private static final int ACTION_READ = 0;
    private static final int ACTION_CLAIM = 1;
    private static final int ACTION_DELETE = 2;

    // Непрочитанное, с вложением, ещё не забранное и свежее – выше.
    private static final Comparator<Mail> ORDER = new Comparator<Mail>() {
        // Returns a negative value when a sorts first: unread before read, then with an attachment
        // before without, then unclaimed before claimed, then newest first.
        @Override public int compare(Mail a, Mail b) {
            if (a.read() != b.read()) return a.read() ? 1 : -1;
            if (a.attachment() != b.attachment()) return a.attachment() ? -1 : 1;
            if (a.claimed() != b.claimed()) return a.claimed() ? 1 : -1;
            // The arguments are swapped so larger date values come first, e.g. 200 sorts before
            // 100.
            return Long.compare(b.date(), a.date());
        }
    };

    private final List<Mail> mails = new ArrayList<>();
    private MailContent opened;
    private final MailGateway gateway;
    private final EventBus bus;

    public MailUseCaseImpl(MailGateway gateway, EventBus bus) { this.gateway = gateway; this.bus = bus; }

    @Override public void onMailList(int mode, List<Mail> received) {
        // Only the append branch sets this, and only for a non-empty batch; it is carried on the
        // MailboxChanged event.
        boolean added = false;
        if (mode == MODE_FULL) {
            mails.clear();
            mails.addAll(received);
        } else if (mode == MODE_UPDATE) {
            for (Mail mail : received) {
                int at = indexOf(mail.id());
                // Ids not already in the list are ignored here rather than added.
                if (at >= 0) mails.set(at, mail);
            }
        } else if (mode == MODE_REMOVE) {
            for (Mail mail : received) {
                int at = indexOf(mail.id());
                // Each id removes only its first match in the list.
                if (at >= 0) mails.remove(at);
            }
        } else {
            added = !received.isEmpty();
            mails.addAll(received);
        }
        if (opened != null && indexOf(opened.id()) < 0) opened = null;    // письмо удалили – убираем и из просмотра
        bus.publish(new MailboxChanged(mailbox(-1), added));
    }

    @Override public void onMailContent(MailContent content) {
        opened = content;
        bus.publish(new MailOpened(content));
    }

    @Override public void onSendResult(boolean ok) { bus.publish(new MailSent(ok)); }

    @Override public List<Mail> mailbox(int tab) {
        // -1 – все письма, иначе только письма от указанного отправителя.
        List<Mail> list = new ArrayList<>();
        for (Mail mail : mails) if (tab == -1 || mail.sender() == tab) list.add(mail);
        // The result is a new list, so sorting it leaves the stored order untouched.
        Collections.sort(list, ORDER);
        return list;
    }

    @Override public Mail mail(int mailId) {
        int at = indexOf(mailId);
        return at < 0 ? null : mails.get(at);
    }

    @Override public MailContent opened() { return opened; }

    @Override public boolean hasUnread() {
        for (Mail mail : mails) if (!mail.read()) return true;
        return false;
    }

    @Override public void open(int mailId) { gateway.sendMailAction(mailId, ACTION_READ); }

    @Override public void claim(int mailId) {
        gateway.sendMailAction(mailId, ACTION_CLAIM);          // забрать вложение
        gateway.sendMailAction(mailId, ACTION_READ);           // и заново запросить письмо
    }

    @Override public void delete(int mailId) { gateway.sendMailAction(mailId, ACTION_DELETE); }

    /**
     * A null or empty nick is dropped silently, with no gateway call and no MailSent event.
     */
    @Override public void send(String nick, String title, String text) { if (nick == null || nick.isEmpty()) return; gateway.sendMail(nick, title, text); }

    private int indexOf(int mailId) {
        // Linear scan returning the first index with the id, or -1, which every caller treats as
        // absent.
        for (int i = 0; i < mails.size(); i++) if (mails.get(i).id() == mailId) return i;
        return -1;
    }
}
